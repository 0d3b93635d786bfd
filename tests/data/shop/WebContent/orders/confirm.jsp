<%@ taglib uri="http://beehive.apache.org/netui/tags-html-1.0" prefix="netui" %>
<%@ taglib uri="http://beehive.apache.org/netui/tags-databinding-1.0" prefix="netui-data" %>
<netui-data:declarePageInput name="item" type="java.lang.String"/>
<netui:html>
  <netui:body>
    <netui:anchor action="begin">Again</netui:anchor>
  </netui:body>
</netui:html>
