/*
 * Holds one ImageView reference, stored by its setter and read back unchanged; null until set.
 */
package org.mivaro.holder;

import android.widget.ImageView;

public class ChurchMembershipViewHolder {

    private ImageView churchImage;

    public ImageView getChurchImage() {
        return churchImage;
    }

    public void setChurchImage(ImageView churchImage) {
        this.churchImage = churchImage;
    }
}
