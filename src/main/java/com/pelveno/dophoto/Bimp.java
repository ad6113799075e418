/*
 * Static, process-wide list of picked images shared between screens.
 */
package com.pelveno.dophoto;

import java.util.ArrayList;
import java.util.List;

/**
 * Images picked in the album screen.
 */
public class Bimp {
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
