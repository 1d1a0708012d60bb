/*
 * Offers two ways to attach an image on the post screen: taking a photo or picking one from the
 * gallery. When tapped, each item checks the storage write permission and either calls the
 * activity's launcher or asks the activity to request that permission.
 */
package net.allavia.sobacha.menu;

import android.Manifest;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;
import net.allavia.sobacha.util.PermissionUtils;
import net.allavia.sobacha.view.activity.PostCardActivity;

/**
 * 画像選択用メニュー
 */
public class PhotoMenu extends BaseMenu {
	private PostCardActivity activity;

	/**
	 * コンストラクタ
	 * @param activity 投稿画面
	 */
	public PhotoMenu(PostCardActivity activity) {
		this.activity = activity;
	}

	@Override
	protected List<MenuItem> buildItems() {
		List<MenuItem> itemList = new ArrayList<>();

		itemList.add(new MenuItem(R.drawable.camera_light,
				ResourceHelper.getString(activity, R.string.take_a_photo),
				new Action() {
					@Override
					public void perform() {
						if (PermissionUtils.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							activity.launchCamera();
						} else {
							// The camera row uses request code 12 and the gallery row 11, so the
							// two requests carry different codes.
							activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 12);
						}
					}
				}));

		itemList.add(new MenuItem(R.drawable.picture_light,
				ResourceHelper.getString(activity, R.string.pick_an_image_from_gallery),
				new Action() {
					@Override
					public void perform() {
						if (PermissionUtils.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							activity.pickImage();
						} else {
							activity.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 11);
						}
					}
				}));

		return itemList;
	}

	/**
	 * メニューを表示する
	 * @param targetView ポップアップ用ビュー
	 */
	public void showMenu(View targetView) {
		// The post activity serves both as the menu's context and as the target of every action.
		show(activity, targetView);
	}
}
