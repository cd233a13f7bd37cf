/*
 * Judges whether a URI string is already percent-encoded. A URI containing a space counts as not
 * encoded. One containing '%' counts as encoded only if every '%' is followed by two hex digits.
 * Failing both tests, a '+' alone marks it encoded. Hex digits are checked against two 64-bit
 * masks built once in the constructor: one for characters 0–63, one for 64–127.
 */
package com.torvevia.dsl.commons.resource;

/**
 * Checks whether a uri looks encoded.
 */
public class UriChecker {

	private static final char ESCAPE = '%';

	/** bitmasks for checking uri */ 
	private final long DIGIT_HI, DIGIT_LO;
	/**
	 * The HI masks cover characters 64–127, shifted down by 64, and the LO masks cover characters
	 * 0–63. A character matches when its bit is set in the mask for its half.
	 */
	private final long HEX_HI, HEX_LO;
	private String uri;
	
	/**
	 * @param uri the uri to check
	 */
	public UriChecker(String uri) {
		this.uri = uri;
		
        long digitHigh = highBitmask('0', '9');
        long digitLow = lowBitmask('0', '9');
        long upperHexHigh = highBitmask('A', 'F');
        long upperHexLow = lowBitmask('A', 'F');
        long lowerHexHigh = highBitmask('a', 'f');
        long lowerHexLow = lowBitmask('a', 'f');
        DIGIT_HI = digitHigh;
        DIGIT_LO = digitLow;
        // Digits and both letter cases are combined, so 'A' (65) sets bit 1 of HEX_HI and '0' (48)
        // sets bit 48 of HEX_LO.
        HEX_HI = digitHigh | upperHexHigh | lowerHexHigh;
        HEX_LO = digitLow | upperHexLow | lowerHexLow;
        
	}
	
	
	/**
	 * Checks whether or not, this is an encoded uri.
	 * @return <code>true</code> if this is an encoded uri, 
	 * <code>false</code> otherwise.
	 */
	public boolean isEncodedUri() {
        
		boolean isEncoded = false;
		// If there is a space as an uri character, 
		// means that it is not an encoded uri
		if(uri.contains(" "))
			return isEncoded;
		
		// Fist check for % characters, then uri may contain encoded characters
		// else check for '+' experimental rule
		if (uri.contains("%"))
			isEncoded = checkPrctEncodedCharacters(uri);
		else if (uri.contains("+"))
			isEncoded = true;
			
        return isEncoded;
    }	
	
	/**
	 * The algorithm boils down to finding % character and then checking that
	 * there are two hexadecimals following it.
	 * This algorithm, can be broken if a name starts or ends with % and name
	 * is not encoded.  
	 * @param uri the uri to check
	 * @return <code>true</code> if every % is followed by two hexadecimals
	 */
	private boolean checkPrctEncodedCharacters(String uri)
	{
		int i = uri.indexOf (ESCAPE);
		
	    // Starts at the first '%' and skips the two digits after each valid escape. For example,
	    // "a%2Fb" passes, while "a%2" fails because the string ends after one digit.
	    for (int len = uri.length ( ) ; i < len ; i++) {
	    	if (uri.charAt (i) == ESCAPE) {
	    		if(!isEscaped(uri, i))
	    			return false;
	    		i += 2;
	    	}
	    }
	    
		return true;
	}
	
	
    /**
     * Checks to see if the escape pattern is followed by two hex digits.
     */
    private boolean isEscaped(String s, int i_pos ) {
        // The length test runs before either charAt, so no index past the end is ever read.
        if (s.charAt(i_pos) == ESCAPE
            && s.length() > i_pos + 2
            && matches(s.charAt(i_pos + 1), HEX_HI, HEX_LO)
            && matches(s.charAt(i_pos + 2), HEX_HI, HEX_LO))
        {
            return true;
        }

        return false;
    }

    private boolean matches(char c, long hi, long lo) {
        if (c >= 128) return false;
        // Characters below 64 index the low mask directly; the rest are shifted down by 64 into
        // the high mask.
        if (c < '@')
            return ((1L << c) & lo) != 0;
        return ((1L << (c - 64)) & hi) != 0;
    }

    private long highBitmask(char first, char last) {
        // A range lying wholly below '@' has no high bits, and a range starting below '@' is
        // clipped to start at bit 0.
        if (last < '@') return 0;
        first = (char) ((first < '@') ? 0 : first - 64);
        last = (char) (last - 64);
        return lowBitmask(first, last);
    }

    private long lowBitmask(char first, char last) {
        long bitmask = 0;
        // Only ranges that start below '@' give low bits, with the end clipped to '?'; for
        // example, ('0','9') sets bits 48–57.
        if (first < '@' && first <= last) {
            last = (last < '@') ? last : '?';
            for (char c = first; c <= last; c++)
                bitmask |= (1L << c);
        }
        return bitmask;
    }
}
