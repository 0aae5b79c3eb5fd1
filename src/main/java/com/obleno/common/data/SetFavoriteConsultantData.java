package com.obleno.common.data;

/** Result of (un)marking a favourite consultant. */
public class SetFavoriteConsultantData {
    private boolean success;
    private boolean isFavorite;

    public boolean isSuccess() {
        return success;
    }

    public boolean isIsFavorite() {
        return isFavorite;
    }
}
