package com.cyrano.type;

import com.cyrano.android.holder.LanguageHolder;

import java.util.ArrayList;

/**
 * A list of LanguageHolders under its own name. It is put into Bundles with putParcelableArrayList
 * and cast back from getParcelableArrayList, which gives the same object only while the Bundle
 * has not been parcelled.
 */
public class LanguagesArray extends ArrayList<LanguageHolder>
{
}
