// Stand-in for the reader vendor's library (a reader object the SDK only creates), which is not
// served: only the constructor is called.
package com.bbpos.a;

public class ar {

	public ar() {
	}
}
