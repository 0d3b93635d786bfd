<%@ taglib uri="http://beehive.apache.org/netui/tags-html-1.0" prefix="netui" %>
<netui:html>
  <body>
    <netui:anchor action="begin">Again</netui:anchor>
    <netui:anchor action="quick">Quick</netui:anchor>
  </body>
</netui:html>
