package com.app.appslab.LotsTV.util;

/**
 * Fetches the body at params[0], which is itself the playable URL, and trims it.
 */
public class GetContents2 extends GetContents {

    @Override
    protected String doInBackground(String... params) {
        String cuerpo = super.doInBackground(params);
        return cuerpo == null ? null : cuerpo.trim();
    }
}
