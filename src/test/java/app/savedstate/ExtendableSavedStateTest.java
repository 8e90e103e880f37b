/*
 * Checks, under Robolectric, that ExtendableSavedState keeps every named Bundle through a Parcel
 * round trip.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.view.AbsSavedState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtendableSavedStateTest {

  @Test
  public void keepsNamedStatesAcrossParcel() {
    ExtendableSavedState state = new ExtendableSavedState(AbsSavedState.EMPTY_STATE);
    Bundle first = new Bundle();
    first.putString("label", "one");
    Bundle second = new Bundle();
    second.putInt("count", 2);
    state.states.put("first", first);
    state.states.put("second", second);

    Parcel parcel = Parcel.obtain();
    state.writeToParcel(parcel, 0);
    // Writing leaves the position at the end; rewinding to 0 lets createFromParcel read from the
    // first byte.
    parcel.setDataPosition(0);
    ExtendableSavedState copy = ExtendableSavedState.CREATOR.createFromParcel(parcel);

    // Both keys survive with their own value types: a String in one Bundle and an int in the
    // other.
    assertEquals(2, copy.states.size());
    assertEquals("one", copy.states.get("first").getString("label"));
    assertEquals(2, copy.states.get("second").getInt("count"));
  }
}
