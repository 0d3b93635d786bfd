<html><body>sub</body></html>
