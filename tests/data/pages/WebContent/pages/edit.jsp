<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
  <h:form>
    <h:commandLink action="#{backing.save}" value="Save"/>
  </h:form>
</f:view>
