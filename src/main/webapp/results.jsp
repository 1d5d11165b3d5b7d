<%@ taglib uri="/WEB-INF/search.tld" prefix="s" %>
<html>
<head><title>Site search</title></head>
<body>
<s:countItems id="count"/>
<%= count %> documents found<br><br>
<s:forEachItem>
<a href="<%= url %>"><%= title %></a><br>
Last modified on: <i><%= lastModified %></i> Size: <i><%= size %>K</i><br><br>
</s:forEachItem>
</body>
</html>
