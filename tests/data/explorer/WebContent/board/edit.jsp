<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
  <h:form>
    <h:commandButton value="Save" action="#{backing.save}"/>
  </h:form>
</f:view>
