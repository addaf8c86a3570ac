/*
 * Maps the login answer's apiNum to a Status. Each non-active Status carries the string resource
 * of the error message to show.
 */
package com.cynoro.cynoro2.data;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.cynoro.cynoro2.R;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * The card login's answer. apiNum is the member number when positive, else an error code.
 */
public abstract class LoginResponseDto {

    @Nullable
    public abstract String apiMsg();

    @Nullable
    public abstract String apiNum();

    public static TypeAdapter<LoginResponseDto> typeAdapter(Gson gson) {
        return new AutoValue_LoginResponseDto.GsonTypeAdapter(gson);
    }

    /**
     * A null, blank or non-numeric apiNum throws inside the try (NullPointerException or
     * NumberFormatException) and gives ERROR. For example, " 42 " trims to 42, which is ACTIVE;
     * "-3" gives UNKNOWN; "-4" or "-7" gives INACTIVE; "0" or "-1" gives ERROR.
     */
    public Status status() {
        int code;
        try {
            code = Integer.parseInt(apiNum().trim());
        } catch (RuntimeException e) {
            return Status.ERROR;
        }
        if (code > 0) return Status.ACTIVE;
        switch (code) {
            case -3:
                return Status.UNKNOWN;
            case -4:
            case -7:
                return Status.INACTIVE;
            default:
                return Status.ERROR;
        }
    }

    public enum Status {
        /**
         * 0 is not a valid resource id, so ACTIVE has no message to show.
         */
        ACTIVE(0),
        UNKNOWN(R.string.error_unknown_member),
        INACTIVE(R.string.error_inactive_member),
        ERROR(R.string.error_login);

        private final int resId;

        Status(@StringRes int resId) {
            this.resId = resId;
        }

        @StringRes
        public int resId() {
            return resId;
        }
    }
}
