package com.lorsalio.megaengine.framework.initialize;

/**
 * OsDetector클래스는 os 종류를 판별하기 위한 클래스임
 *
 */
final class OsDetector {

	private static String osName = System.getProperty("os.name").toLowerCase();
	
    
    /**	윈도우 인지 체크	*/
    public static boolean isWindows() 
    {	 
        return (osName.indexOf("win") >= 0);
    }
    
    /**	MAC OS 인지 체크	*/
    public static boolean isMac() 
    {
        return (osName.indexOf("mac") >= 0);
    }
 
    /**	UNIX 인지 체크	*/
    public static boolean isUnix() 
    {	
 
        return (osName.indexOf("nix") >= 0 );
    }
    /**	HP OS 인지 체크	*/
    public static boolean isHpUx() 
    {	 
        return (osName.indexOf("hp") >= 0 );
    }
    
    /**	LINUX 인지 체크	*/
    public static boolean isLinux() 
    {	
 
        return (osName.indexOf("linux") >= 0
        		|| osName.indexOf("lnx") >= 0);
    }
    /**	AIX 인지 체크	*/
    public static boolean isAix() 
    {	 
        return (osName.indexOf("aix") >= 0 );
    }
    /**	Solaris 인지 체크	*/
    public static boolean isSolaris() 
    {	 
        return (osName.indexOf("sunos") >= 0
        		|| osName.indexOf("solaris") >= 0);
    }
}
