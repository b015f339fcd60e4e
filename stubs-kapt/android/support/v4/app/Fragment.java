// Stand-in seen by kapt only: ARouter's route processor looks this type up by name.
package android.support.v4.app;

public class Fragment {
}
