/*
 * Compares dotted numeric version strings part by part and returns a negative number, zero or a
 * positive number in the manner of compareTo. Parts are parsed as integers, so "1.10" is greater
 * than "1.9", and trailing zero parts are ignored, so "1.0" equals "1". A part that is not an
 * integer throws NumberFormatException.
 */
package app.date;

public class VersionComparator {
    public static int compareVersions(String versionString1, String versionString2) {
        if (versionString1.equals(versionString2)) {
            return 0;
        }
        
        int index1 = 0;
        int index2 = 0;
        int result = 0;
        
        // Each pass reads one part from each string. When a string has no further dot, next is -1,
        // its index becomes 0, and that stops the loop.
        do {
            int next1 = versionString1.indexOf('.', index1);
            int next2 = versionString2.indexOf('.', index2);
            
            String part1 = next1 < 0 ? 
                    versionString1.substring(index1) : 
                    versionString1.substring(index1, next1);
                    
            String part2 = next2 < 0 ? 
                    versionString2.substring(index2) : 
                    versionString2.substring(index2, next2);
            
            Integer num1 = Integer.parseInt(part1);
            Integer num2 = Integer.parseInt(part2);
            result = num1.compareTo(num2);
            
            index1 = next1 + 1;
            index2 = next2 + 1;
        } while (result == 0 && index1 > 0 && index2 > 0);
        
        if (result == 0) {
            if (index1 > index2) {
                return hasNonZeroSuffix(versionString1, index1) ? 1 : 0;
            } else if (index1 < index2) {
                return hasNonZeroSuffix(versionString2, index2) ? -1 : 0;
            }
        }
        
        return result;
    }
    
    private static boolean hasNonZeroSuffix(String version, int fromIndex) {
        for (int i = fromIndex; i < version.length(); i++) {
            char c = version.charAt(i);
            if (c != '0' && c != '.') {
                return true;
            }
        }
        return false;
    }
}
