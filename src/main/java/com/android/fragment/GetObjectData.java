/*
 * Callback contract for handing a Bundle of data to an implementer.
 */
package com.android.fragment;

import android.os.Bundle;

public interface GetObjectData {

	void getData(Bundle bundle);
	
}
