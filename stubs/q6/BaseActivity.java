// Stand-in for the Flutter host activity that com.pelbero.remo_phone.MainActivity extends in the
// version it comes from. Flutter's embedding is not served and its engine is not rebuilt here, so
// this is a plain Activity.
package q6;

import android.app.Activity;

public class BaseActivity extends Activity {
}
