/*
 * Feeds a ViewPager one ImagePickerViewerFragment per WebFile, taken from the adapter's own list.
 * setFiles replaces that list's contents and notifies the pager. Because getItemPosition always
 * reports POSITION_NONE, every existing page is dropped and rebuilt from the new list.
 */
package co.s12e.one.v2.features.ImagePicker;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import co.s12e.one.v2.model.WebFile;

import java.util.ArrayList;
import java.util.List;

public class ImagePickerViewerViewpagerAdapter extends FragmentStatePagerAdapter {

  private List<WebFile> files;

  public ImagePickerViewerViewpagerAdapter(Context context, FragmentManager fm) {
    super(fm);
    files = new ArrayList<>();
  }

  @Override public Fragment getItem(int position) {
    // Pager positions run from 0 to getCount() - 1, so each position maps straight onto a list
    // index.
    WebFile file = files.get((position ));
    return ImagePickerViewerFragment.newInstance(file);
  }

  @Override public int getCount() {
    return files.size();
  }

  @Override public int getItemPosition(Object object) {
    return POSITION_NONE;
  }

  public void setFiles(List<WebFile> files) {
    // The caller's items are copied into this list, so later changes to the caller's list don't
    // change the pages.
    this.files.clear();
    this.files.addAll(files);
    notifyDataSetChanged();
  }
}
