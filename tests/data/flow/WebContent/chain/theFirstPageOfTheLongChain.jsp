<%@ taglib uri="http://beehive.apache.org/netui/tags-html-1.0" prefix="netui" %>
<netui:html>
  <body>
    <netui:anchor action="continueToTheSecondPageOfTheChain">Next</netui:anchor>
  </body>
</netui:html>
