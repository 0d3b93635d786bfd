<%@ taglib uri="http://beehive.apache.org/netui/tags-html-1.0" prefix="netui" %>
<netui:html>
  <body>
    <netui:form action="submit">
      <netui:textBox dataSource="actionForm.item"/>
      <netui:button value="Order"/>
    </netui:form>
  </body>
</netui:html>
