// Stand-in for androidx.databinding.DataBinderMapperImpl, the class the data-binding compiler
// generates in the app module (the data-binding runtime and compiler are not served here).
// It joins the app's mapper, com.fentafen.athome.DataBinderMapperImpl, which in turn names the
// base-adapters mapper. The app's mapper is looked up by name, so this stand-in builds whether or
// not that class is compiled yet.
package androidx.databinding;

class DataBinderMapperImpl extends MergedDataBinderMapper {
    private static final String APP_MAPPER = "com.fentafen.athome.DataBinderMapperImpl";

    DataBinderMapperImpl() {
        try {
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The app's data-binding mapper is missing: " + APP_MAPPER, e);
        }
    }
}
