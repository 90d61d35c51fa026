// Stand-in for BRVAH's generated DataBinderMapperImpl (not in the served BRVAH aar): a mapper with
// no layouts and no dependencies.
package com.chad.library;

import androidx.databinding.DataBinderMapper;

/** The BRVAH library's mapper. */
public class DataBinderMapperImpl extends DataBinderMapper {
}
