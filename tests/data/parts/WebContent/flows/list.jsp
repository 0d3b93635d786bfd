<%@ taglib uri="http://beehive.apache.org/netui/tags-databinding-1.0" prefix="netui-data" %>
<netui-data:declarePageInput name="count" type="java.lang.Integer"/>
<html><body>list</body></html>
