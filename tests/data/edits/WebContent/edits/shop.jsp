<%@ taglib uri="http://java.sun.com/jsf/core" prefix="f" %>
<%@ taglib uri="http://java.sun.com/jsf/html" prefix="h" %>
<f:view>
  <h:form>
    <h:commandButton value="Buy" action="#{backing.buy}"/>
    <h:commandButton value="Wish" action="#{backing.wish}"/>
  </h:form>
</f:view>
