package com.cyrano.type;

import com.cyrano.android.holder.TatHolder;

import java.util.ArrayList;

/**
 * A list of TatHolders under its own name. It is put into Bundles with putParcelableArrayList
 * and cast back from getParcelableArrayList, which gives the same object only while the Bundle
 * has not been parcelled.
 */
public class TatArray extends ArrayList<TatHolder>
{
}
