/*
 * Compares paths where the server side may hold a '*' wildcard. In equals(), a server Path uses
 * its own text as the pattern, and otherwise the argument's text is the pattern. A String argument
 * is wrapped and matched against this path as pattern. Exact text equality always matches.
 */
package com.lorsalio.megaengine.util.net;

public class Path {
	boolean isServer=false;
	String path;
	
	public Path(String path, boolean isServer) {
		this.isServer = isServer;
		this.path = path;
	}
	
	public Path(String path) {
		this.path = path;
	}
	
	@Override
	public boolean equals(Object path) {
		if(path instanceof String) 
			return equals(this, new Path((String)path));
		else if(path instanceof Path) {
			if(isServer)
				return equals(this, (Path)path);
			else
				return equals((Path)path, this);
		}
		else return false;
	}
	
	static boolean equals(Path serverPath, Path servicePath) {
		if(serverPath.path.equals(servicePath.path)) return true;
		int idx = serverPath.path.indexOf('*');
		if(idx > -1) return match(serverPath.path, servicePath.path);
		return false;
	}
	
	public static boolean match(String source, String query) {
		if(source == null && query == null) return true;
		if(source == null && query != null) return false;
		if(source != null && query == null) return false;
		if("*".equals(source)) return true;

		int idx = source.indexOf('*');
		
		if(idx < 0) return query.equals(source);
		if(idx == 0) {
			if(query.endsWith(source.substring(1))) return true;
		}
		else if(idx == source.length() - 1) {
			if(query.startsWith(source.substring(0, source.length() - 1))) return true;
		}
		else {
			String startsWidth = source.substring(0, idx);
			String endsWidth = source.substring(idx + 1);
			if(query.endsWith(endsWidth) && query.startsWith(startsWidth))
				return true;
		}		
		
		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses only the path text; isServer plays no part.
		return path.hashCode() + 57;
	}
}
