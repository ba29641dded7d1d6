<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<body>
<p>name: ${name}</p>
<p>id: ${id}</p>
</body>
</html>
