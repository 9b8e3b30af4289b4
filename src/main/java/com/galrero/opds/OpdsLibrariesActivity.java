package com.galrero.opds;

import com.elnoren.core.DefaultActivity;

/**
 * The OPDS catalogues the app knows.
 */
public class OpdsLibrariesActivity extends DefaultActivity {
}
