package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name; it hands layouts to the app's own bindings.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
	DataBinderMapperImpl() {
		addMapper(new net.allavia.sobacha.DataBinderMapperImpl());
	}
}
