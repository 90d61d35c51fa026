// Stand-in for the data binding base adapters' DataBinderMapperImpl (not served by the
// registries): a mapper with no layouts and no dependencies.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

/** The base adapters library's mapper. */
public class DataBinderMapperImpl extends DataBinderMapper {
}
