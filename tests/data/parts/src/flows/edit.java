/*
 * Empty backing bean that extends FacesBackingBean and carries the Faces backing annotation.
 */
package flows;

import org.apache.beehive.netui.pageflow.FacesBackingBean;
import org.apache.beehive.netui.pageflow.annotations.Jpf;

@Jpf.FacesBacking
public class edit extends FacesBackingBean {
}
