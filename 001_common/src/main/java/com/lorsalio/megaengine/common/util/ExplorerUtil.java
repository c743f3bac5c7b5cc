package com.lorsalio.megaengine.common.util;

/**
 * category, bpmndiagram의 path기반 탐색기능 관련 데이터를 처리(부모구하기, path기반 name 구하기 등..) 한다.
 * 
 */
public class ExplorerUtil {
	public static final String PATH_SEPERATE = "/" ;

	
	
	/**
	 * Null throws NullPointerException and empty throws IllegalArgumentException, before any index
	 * lookup.
	 */
	private static void validatePath(String value) {
		if (value == null) throw new NullPointerException("Path is null.");
		if (value.length() == 0) throw new IllegalArgumentException("Path length is 0.");
	}

	/**
	 * String형의 path에서 부모 path를 구한다.
	 * 		예) /domain/folder 가 전달되면 /domain 을 반환한다.
	 * 
	 * 예)
	 * 	getParentPath("a/123") = a
	 *	getParentPath("/a/123") = /a
	 *	getParentPath("/a") = /
	 * 
	* @param path
	* @return
	*/
	public static String getParentPath(String path) {
		String parentPath = null;
		
		validatePath(path);
		int lastIndex = path.lastIndexOf(PATH_SEPERATE);

		// An index of 0 (a leading slash only) and -1 (no slash) both give "/", so "a" and "/a"
		// share the parent "/".
		if(lastIndex > 0) {
			parentPath = path.substring(0, lastIndex);
		} else {
			parentPath = PATH_SEPERATE;
		}
		
		return parentPath;
	}

	/**
	 * String형의 path에서 마지막 이름을 구한다. 
	 * 
	 * 	예)
	 *		getName("a/123") = 123
	 *		getName("/a/123") = 123
	 *		getName("/a/123/myname") = myname
	 *		getName("/a/123/") = 
	 *		getName("myname") = null
	* @param path
	* @return
	*/
	public static String getName(String path) {
		String name = null;

		validatePath(path);
		int lastIndex = path.lastIndexOf(PATH_SEPERATE);		
		
		// With no slash the result is null; with a trailing slash it is "".
		if(lastIndex >= 0) {
			name = path.substring(lastIndex+1, path.length());
		}
		
		return name;
	}
	
	/**
	* String형의 path에서 확장자를 제외한 이름을 구한다.
	* 	예)
	*		getNameInPath("/a/123/myname.ext", "ext") = myname
	* 
	* @param path
	* @param ext
	* @return
	*/
	public static String getNameInPath(String path, String ext) {
		String name = null;

		validatePath(path);
		int lastIndex = path.lastIndexOf(PATH_SEPERATE);

		if(lastIndex >= 0) {
			// For "/a/myname.ext" with "ext", the substring runs from 3 to 13-1-3=9, giving
			// "myname".
			name = path.substring(lastIndex+1, path.length() - 1 - ext.length()); // 1은 (점-suffix)
		}
		
		return name;
	}
	
	/**
	* String형의 파일 이름에서 확장자를 제외한 이름을 구한다.
	* 	예)
	*		getNameInFile("myname.ext", "ext") = myname
	* 
	* @param file
	* @param ext
	* @return
	*/
	public static String getNameInFile(String file, final String ext) {
		// Only the length of ext is used; the suffix itself is not checked. "diagramada.trs" gives
		// 14-1-3=10 characters.
		return file.substring(0, file.length() - 1 - ext.length()); // 1은 (점-suffix)
	}
	
	/**
	 * 테스트
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		System.out.println( getNameInFile("diagramada.trs", "trs"));
	}
	
}
