// Stand-in for androidx.databinding's DataBinderMapper (not served by the registries): the base of
// the generated binding mappers, each listing the mappers it depends on.
package androidx.databinding;

import java.util.Collections;
import java.util.List;

/** Maps layouts to bindings; these mappers register none and only list their dependencies. */
public abstract class DataBinderMapper {

    /** The mappers this one depends on; none by default. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
