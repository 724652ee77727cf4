/*
 * Holds provider constants and URI matchers whose string values come from app resources, read
 * through the context `SDSmsManager.getContext()` returns during static initialization. Any member
 * that is not a compile-time constant triggers that initialization, so the context must already be
 * set. The two matchers map incoming content URIs to the integer codes declared beside them:
 * templates use one authority and the scrap space uses another.
 */
package com.garsaza.superdupermms;

import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.garsaza.superdupermms.mms.R;
import com.valretor.superdupersmsmanager.sdk.SDSmsManager;

public class CopyOfAppConsts {
	public static final boolean DEBUG_SETUP = false;
	
    public static final String TemplatesProvider_TYPE = SDSmsManager.getContext().getResources().getString(R.string.templateProviderType);

	/**
	 * Not final, so callers can replace this matcher; the static block below registers its paths
	 * only on the instance present at class initialization.
	 */
	public static UriMatcher sMatcher_TemplatesProvider = new UriMatcher(UriMatcher.NO_MATCH);
    
    public static final int TEMPLATES = 1;
    public static final int TEMPLATE_ID = 2;
    
    public static class Template implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse(SDSmsManager.getContext().getResources().getString(R.string.templateUri));

        public static final String TEXT = "text";
    }
    
	static {
		// "templates" matches the whole collection as TEMPLATES, while "templates/#" matches only
		// a numeric segment, so templates/5 yields TEMPLATE_ID and templates/abc yields NO_MATCH.
		sMatcher_TemplatesProvider.addURI(SDSmsManager.getContext().getResources().getString(R.string.templateAuthority), "templates", TEMPLATES);
		sMatcher_TemplatesProvider.addURI(SDSmsManager.getContext().getResources().getString(R.string.templateAuthority), "templates/#", TEMPLATE_ID);
	}

    /**
     * Package-private, unlike most other constants here, so only classes in this package can read
     * it.
     */
    static final String SuggestionsProvider_AUTHORITY = SDSmsManager.getContext().getResources().getString(R.string.suggestionsAuthority);

    public static final Uri TempFileProvider_SCRAP_CONTENT_URI = Uri.parse(SDSmsManager.getContext().getResources().getString(R.string.scrapContentUri));

	public static final int MMS_SCRAP_SPACE = 1;
	public static final UriMatcher sURLMatcher_TempFileProvider = new UriMatcher(
			UriMatcher.NO_MATCH);
	static {
		// Only the exact path "scrapSpace" under the scrap authority resolves to MMS_SCRAP_SPACE;
		// any other path yields NO_MATCH.
		sURLMatcher_TempFileProvider.addURI(SDSmsManager.getContext().getResources().getString(R.string.scrapContentAuthority), "scrapSpace", MMS_SCRAP_SPACE);
	}

    public static final String THEME_PACKAGE_PREFIX = SDSmsManager.getContext().getResources().getString(R.string.themePackagePrefix);
}
