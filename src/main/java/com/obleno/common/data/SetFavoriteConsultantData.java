package com.obleno.common.data;

/** Result of (un)marking a favourite consultant. */
public class SetFavoriteConsultantData {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
