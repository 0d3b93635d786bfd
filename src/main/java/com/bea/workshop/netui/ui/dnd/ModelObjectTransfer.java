/*
 * Carries drag-and-drop payloads between SWT widgets in two ways. Control method descriptions and
 * strings are serialized with Java object streams into the native byte transfer, while a page flow
 * model object travels only as identifiers held in fields of the single shared instance.
 * setCurrentTransfer records the dragged object's id and its controller's id. On drop,
 * getCurrentTransfer resolves the object only when the target model has the same controller, and
 * SharedFlowTransfer resolves it only when the target is another page flow that references the
 * source as a shared flow. Because the ids live on one instance, each new drag overwrites the
 * last, and they stay set until setCurrentTransfer(null).
 */
package com.bea.workshop.netui.ui.dnd;

import com.bea.workshop.common.util.logging.LoggingService;
import com.bea.workshop.controls.core.model.IControlMethod;
import com.bea.workshop.netui.core.pageflow.model.IControlReference;
import com.bea.workshop.netui.core.pageflow.model.IController;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModel;
import com.bea.workshop.netui.core.pageflow.model.IPageFlowModelObject;
import com.bea.workshop.netui.core.pageflow.model.ISharedFlowReference;
import com.bea.workshop.netui.ui.NetuiUIPlugin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

/**
 * DND ByteArrayTransfer object for control methods or page flow model object identifiers.
 */
public class ModelObjectTransfer
    extends ByteArrayTransfer
{
    /**
     * The class name serves as the native type name and is registered once with SWT to get
     * TYPE_ID; getTypeNames and getTypeIds report exactly these two values.
     */
    private static final String      TYPE_NAME = ModelObjectTransfer.class.getName();
    private static final int         TYPE_ID   = registerType(TYPE_NAME);
    /**
     * Single shared instance. The id fields below belong to it, so every drag source and drop
     * target calling getInstance sees the same values.
     */
    private static ModelObjectTransfer _instance = new ModelObjectTransfer();
    
    /**
     * Ids of the dragged page flow model object and of its model's controller; setCurrentTransfer
     * always sets or clears both together.
     */
    private String _pfmObjId = null;
    private String _controllerId = null;
    
    public enum ModelObjectTransferType {
        None,
        ControlMethod,
        PageFlowModelObjectId
    }

    /**
     * Kind of payload currently in flight, starting at None. Only the setter changes it; nothing
     * in this class reads it.
     */
    private ModelObjectTransferType _transferType = ModelObjectTransferType.None;

    /**
     * Get the shared transfer instance.
     * 
     * @return The instance
     */
    public static ModelObjectTransfer getInstance()
    {
        return _instance;
    }

    public ModelObjectTransferType getModelObjectTransferType() {
        return _transferType;
    }

    public void setModelObjectTransferType(ModelObjectTransferType type) {
        _transferType = type;
    }
    
    /**
     * Implementation method of transfer object.
     * @param object of the data to be serialized to native format
     * @param transferData of the type of native data
     */
    public void javaToNative( Object object, TransferData transferData )
    {
        // Rejects null and any type other than ControlMethodInfo or String, and a String also
        // needs a supported transfer type. Rejected data raises the SWT invalid-data error and
        // nothing is written.
        if( object == null || !(object instanceof ControlMethodInfo || (object instanceof String && isSupportedType( transferData ))) )
        {
            DND.error( DND.ERROR_INVALID_DATA );
        }
        else
        {
            try
            {
                ObjectOutputStream writeOut = null;
                try
                {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    writeOut = new ObjectOutputStream( out );
                    // Serializes the whole object. For a ControlMethodInfo this goes through its
                    // private writeObject, so the bytes hold its four fields in that method's
                    // order.
                    writeOut.writeObject( object );
            
                    byte[] byteBuffer = out.toByteArray();
                
                    // The parent ByteArrayTransfer moves the serialized bytes into the native
                    // transfer data.
                    super.javaToNative( byteBuffer, transferData );
                }
                finally
                {
                    if( writeOut != null )
                    {
                        writeOut.close();
                    }
                }
            }
                catch( IOException e )
                {
                    // A serialization or close failure is only logged, so the drag carries no data
                    // instead of raising an error.
                    LoggingService.logException( NetuiUIPlugin.getDefault(), e );
                }
        }
    }
 
    /**
     * Implementation method of the transfer object
     * @param transferData of the type of native data
     * @return the java type of the data
     */
    public Object nativeToJava( TransferData transferData )
    {
        if( isSupportedType(transferData) )
        {
            byte[] buffer = (byte[]) super.nativeToJava( transferData );
            // Null bytes from the parent mean no data is available; null is returned without
            // trying to deserialize.
            if (buffer == null)
                return null;
            try
            {
                ObjectInputStream ois = null;
                try {
                    ByteArrayInputStream in = new ByteArrayInputStream(buffer);
                    ois =   new ObjectInputStream( in );
                    // Returns whatever object was written, a ControlMethodInfo or a String;
                    // callers must check the type themselves.
                    return ois.readObject();
                }
                finally {
                    if (ois != null) {
                        ois.close();
                    }
                }
            }  
            catch( Exception iox )
            {
                // Any failure, such as a class that cannot be found or a corrupt stream, is logged
                // and reported as null, the same result as an unsupported type.
                LoggingService.logException( NetuiUIPlugin.getDefault(), iox );
                return null;
            }
        }
        else
        {
            return null;
        }
    }
 
    /**
     * Get supported types
     * @return the supported types in an ByteArrayTransfer
     */
    protected String[] getTypeNames()
    {
        return new String[]{ TYPE_NAME };
    }

    /**
     * Get the allowed types
     * @return an array of integers, one for each registered type
     */
    protected int[] getTypeIds()
    {
        return new int[]{ TYPE_ID };
    }

    /**
     * Null clears both ids. Otherwise it stores the object's id and the id of the controller of
     * the model the object belongs to; that model must be an IPageFlowModel, or the cast throws
     * ClassCastException.
     */
    public void setCurrentTransfer(IPageFlowModelObject pfmObj) {
        if (pfmObj == null) {
            _pfmObjId = null;
            _controllerId = null;
        }
        else {
            _pfmObjId = pfmObj.getObjectId();
            _controllerId = ((IPageFlowModel) pfmObj.getModel()).getController().getObjectId();
        }
    }
    
    public String getPageFlowModelObjectId() {
        return _pfmObjId;
    }
    
    public String getControllerId() {
        return _controllerId;
    }
    
    /**
     * Resolves the stored id only inside the same page flow. For example, an object dragged from
     * controller C1 and dropped on a model whose controller is C1 is looked up by id there. A
     * target with controller C2, no controller, or nothing stored gives null.
     */
    public IPageFlowModelObject getCurrentTransfer(IPageFlowModel model) {
        assert (model != null);
        if (_pfmObjId == null) {
            return null;
        }
        IController controller = model.getController();
        if (controller != null && controller.getObjectId().equals(_controllerId)) {
            return model.getModelObjectById(_pfmObjId);
        }
        return null;
    }
    
    /**
     * Turns every case the SharedFlowTransfer constructor refuses into null. A null model still
     * throws IllegalArgumentException.
     */
    public static SharedFlowTransfer getCurrentSharedFlowTransfer(IPageFlowModel model) {
        try {
            return new SharedFlowTransfer(model);
        }
        catch (InstantiationException ie) {
            return null;
        }
    }
    
    /**
     * Result of dropping an object from one page flow into another that references the first as a
     * shared flow. It holds the matching reference and the object found in that shared flow's
     * model.
     */
    public static class SharedFlowTransfer {
        public ISharedFlowReference _sharedFlow;
        public IPageFlowModelObject _objectTransfer;
        
        private SharedFlowTransfer(IPageFlowModel curModel) throws InstantiationException {
            if (curModel == null)
                throw new IllegalArgumentException();
            ModelObjectTransfer transfer = ModelObjectTransfer.getInstance();
            // Nothing has been dragged, so there is nothing to resolve.
            if (transfer._pfmObjId == null || transfer._controllerId == null)
                throw new InstantiationException();
            if (curModel.getController().getObjectId().equals(transfer._controllerId)) {
                // This is the case of drag and drop into the same page flow model. 
                throw new InstantiationException();
            }
            // Searches the target's shared flow references for the one whose model's controller
            // matches the drag source's controller; the first match wins.
            List<ISharedFlowReference> sharedFlows = curModel.getSharedFlowReferences();
            _sharedFlow = null;
            for (ISharedFlowReference sharedFlow : sharedFlows) {
                if (sharedFlow.getSharedFlowModel().getController().getObjectId().equals(transfer._controllerId)) {
                    _sharedFlow = sharedFlow;
                    break;
                }
            }
            if (_sharedFlow == null) { 
                // If we cannot find the shared flow reference that matches the target of this drop,
                // we should not be doing anything.
                throw new InstantiationException();
            }
            
            // Can still be null if the id is no longer present in the shared flow's model.
            _objectTransfer = _sharedFlow.getSharedFlowModel().getModelObjectById(transfer._pfmObjId);
        }
    }
    
    /**
     * Serializable description of a control method dragged from a control reference: method name,
     * parameter types, the control's fully qualified type and the reference's field name.
     */
    public static class ControlMethodInfo
        implements Serializable
    {
        private String _controlMethodName;
        private String _fqControlType;
        private String _fieldName;
        private List<String> _methodParams;
        
        protected ControlMethodInfo()
        {
        }
        
        public ControlMethodInfo( IControlMethod meth, IControlReference controlRef )
        {
            _controlMethodName = meth.getMethodName();
            _methodParams = meth.getParameterTypes();
            _fqControlType = controlRef.getFullyQualifiedType();
            _fieldName = controlRef.getFieldName();
        }
        
        public String getControlMethodName()
        {
            return _controlMethodName;
        }
        
        public String getFqControlType()
        {
            return _fqControlType;
        }
        
        public String getFieldName()
        {
            return _fieldName;
        }
        
        public List<String> getMethodParams()
        {
            return _methodParams;
        }

        /**
         * Writes the four fields in a fixed order. readObject must read them back in exactly this
         * order, so a change to one method needs the same change to the other.
         */
        private void writeObject( ObjectOutputStream out ) throws IOException
        {
            out.writeObject( _fqControlType );
            out.writeObject( _controlMethodName );
            out.writeObject( _fieldName );
            out.writeObject( _methodParams );
        }
        
        private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
        {
            // Reads in the order writeObject wrote: control type, method name, field name, then
            // the parameter list.
            _fqControlType = (String) in.readObject();
            _controlMethodName = (String) in.readObject();
            _fieldName = (String) in.readObject();
            _methodParams = (List<String>) in.readObject();
         }
    }
}
