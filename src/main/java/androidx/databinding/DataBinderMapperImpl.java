package androidx.databinding;

// The Android build (data binding) generates this class; this build has no such step.
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.elmevik.anibearar.DataBinderMapperImpl());
  }
}
