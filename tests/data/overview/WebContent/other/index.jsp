<%@ taglib uri="http://beehive.apache.org/netui/tags-html-1.0" prefix="netui" %>
<netui:html>
  <body>
    <netui:anchor action="begin">Done</netui:anchor>
  </body>
</netui:html>
