package org.mozilla.javascript;

/***************************************************************
 *
 * Helper class to read the digits of a Number in any base
 * that is a power of two.
 */
final class BinaryDigitReader
{
    int int_;
    int if_;
    String do_;
    int for_;
    int a;

    BinaryDigitReader(int base, String digits,
		      int start, int end)
    {
	int k = 0;
	// k is log2 of base, the number of bits per digit: base 16 gives 4.
	while (base != 1) {
	    ++k;
	    base >>= 1;
	}
	new_ = k;
        if_ = 0;
	this.do_ = digits;
	for_ = start;
	a = end;
    }

    int a()
    {
	if (if_ == 0) {
	    if (for_ == a)
		return -1;
	    char c = do_.charAt(for_++);
	    if ('0' <= c && c <= '9') {
		int_ = c - '0';
	    }
	    else if ('a' <= c && c <= 'z') {
		int_ = c - 'a' + 10;
	    }
	    else {
		int_ = c - 'A' + 10;
	    }
	    if_ = new_;
	}
	--if_;
	// Bits are returned most significant first, with -1 at the end. The base 16 digit 'b' yields
	// 1, 0, 1, 1.
	return (int_ >> if_) & 1;
    }

    int new_;
}
