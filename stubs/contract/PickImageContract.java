// Stand-in for androidx.activity's photo picker contract, for images.
package contract;

import android.content.Intent;
import android.provider.MediaStore;

public final class PickImageContract extends IndexedContract {
  public PickImageContract() {
    super(1);
  }

  @Override
  public Intent createIntent(Object input) {
    return new Intent(MediaStore.ACTION_PICK_IMAGES).setType("image/*");
  }
}
