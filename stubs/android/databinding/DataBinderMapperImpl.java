package android.databinding;

/**
 * Stand-in for the mapper that the databinding compiler generates: DataBindingUtil's static init
 * does "new android.databinding.DataBinderMapperImpl()". It hands on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.lordaren.moments.DataBinderMapperImpl());
  }
}
