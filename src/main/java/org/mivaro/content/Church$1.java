/*
 * Parcel creator for Church that restores only the id and the notification count, in the same
 * order writeToParcel writes them. Every other field keeps its default.
 */
package org.mivaro.content;

import android.os.Parcel;
import android.os.Parcelable;

final class Church$1 implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // This runs the Church constructor, so a DAO is obtained from BaseApplication even when
        // restoring from a parcel.
        final Church church = new Church();
        church.id = parcel.readInt();
        church.notificationCount = parcel.readInt();
        return church;
    }
    @Override
    public final Object[] newArray(int size) {
        // The array has the requested size, with every slot null.
        return new Church[size];
    }
}
