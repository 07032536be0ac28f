/*
 * Parcelable creator that rebuilds BDMRAView.Dimension objects through their Parcel constructor
 * and allocates typed arrays of them.
 */
package com.fsn.cauly.blackdragoncore.controls;

import android.os.Parcel;
import android.os.Parcelable;

final class DimensionCreator implements Parcelable.Creator<BDMRAView.Dimension> {
	@Override
	public BDMRAView.Dimension createFromParcel(final Parcel parcel) {
		return new BDMRAView.Dimension(parcel);
	}

	@Override
	public BDMRAView.Dimension[] newArray(final int n) {
		return new BDMRAView.Dimension[n];
	}
}
