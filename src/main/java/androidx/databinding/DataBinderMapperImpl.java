/*
 * DataBindingUtil's lookups go through MergedDataBinderMapper, which here holds only the one
 * mapper that the constructor adds.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil instantiates by name. It hands every lookup to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.fenledex.cheetah.DataBinderMapperImpl());
    }
}
