<html><body>Other</body></html>
