/*
 * Keeps one shared controller that switches between the phone and device file fragments and
 * browses the connected device's folders. list_path works as a stack of device folder paths.
 * getAllFileDevice seeds it with the application's root name, and loadCurrentDeviceFolder lists
 * its top entry through DeviceController. That method then posts what=1 (listing stored in the
 * application) or what=2 (device error) to the caller's handler, and the Back handlers pop the
 * stack and reload. mMashionBeans holds either the current listing or the single long-clicked file
 * from addSJ, and download and delete act on it, while opening a file dispatches by extension.
 */
package com.drarebex.wifispace.controller;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarebex.wifispace.R;
import com.drarebex.wifispace.activity.ImageActivity;
import com.drarebex.wifispace.activity.VideoPlayActivity;
import com.drarebex.wifispace.application.MyApplication;
import com.drarebex.wifispace.constant.ConstantUtil;
import com.drarebex.wifispace.entity.DeviceAllFile;
import com.drarebex.wifispace.entity.MyFileBean;
import com.drarebex.wifispace.entity.WifiDevice;
import com.drarebex.wifispace.fragment.AllFileDeviceFragment;
import com.drarebex.wifispace.interfaces.DeviceAllFileResponse;
import com.drarebex.wifispace.path.Api;
import com.drarebex.wifispace.util.ContextUtil;
import com.drarebex.wifispace.util.DownTask;
import com.drarebex.wifispace.util.LogUtil;
import com.drarebex.wifispace.util.SDCardUtils;
import com.drarebex.wifispace.util.SortByName2;
import com.drarebex.wifispace.util.TypeConverUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllFileController {
	/**
	 * Created by the first getInstance call with that call's context and returned on every later
	 * call, so contexts passed afterwards are ignored.
	 */
	private static AllFileController allFileController;
	private Context mcontext;
	private MyApplication application;
	private DeviceController deviceController;
	private DeviceCtrl deviceCtrl;
	/** 当前路径 */
	public File rootPath = SDCardUtils.getRootFilePath();
	public File currentPath = rootPath;
	/** 手机全部文件列表 */
	public List<MyFileBean> allFilePhoneList = new ArrayList<MyFileBean>();
	public List<MyFileBean> mLocalFiles;
	/**
	 * Latest device listing after sorting and removal of the parent entry; replaced on each
	 * successful load.
	 */
	private List<DeviceAllFile> allFileDeviceList = new ArrayList<DeviceAllFile>();
	/**
	 * Target of download and delete. Each load sets it to the same list object as
	 * allFileDeviceList, and addSJ replaces it with a one-element list.
	 */
	public List<DeviceAllFile> mMashionBeans;
	//排序方式标识
	public int  tyy=1;
	/**
	 * Static and public so the dialog shown by allFileDeviceDelete can be reached without this
	 * instance.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Stack of device folder paths whose bottom entry is the root name. Its top is the folder
	 * being listed and the prefix of every file path built here. It is null until getAllFileDevice
	 * runs, so loading, opening and Back need that call first.
	 */
	public List<String> list_path = null; // 全部文件文件夹路径类别
	public boolean IsLongItem = false;
	public boolean type_down = false;
	public String sbPath = "";
	/**
	 * Stack of breadcrumb labels. Back pops one and sets sbPath to the new top, or to an empty
	 * string once the stack is empty.
	 */
	public List<String> path_word = new ArrayList<String>();
	private boolean IsBack=false;

	/**
	 * Resolves the shared application and DeviceController and creates its own DeviceCtrl, which
	 * the download and delete methods use.
	 */
	public AllFileController(Context mcontext) {
		this.mcontext = mcontext;
		this.application = MyApplication.getMyApplication();
		this.deviceController = DeviceController.getInstance(mcontext);
        deviceCtrl = new DeviceCtrl(mcontext);
	}
	
	public static AllFileController getInstance(Context mcontext) {
        if (allFileController == null) {
        	allFileController = new AllFileController(mcontext);
        }
        return allFileController;
    }
	
	/**
	 * 手机 wifi 选择
	 * @param phoneOrDevice
	 * @param fragmentTransaction
	 */
	public void clickPhoneOrDevice(int phoneOrDevice, FragmentTransaction fragmentTransaction,Fragment[] FragmentSet,int fragmentContainerId) {
		// init is the tab shown now, read from the application's phone flag. FragmentSet[n-1] is
		// the fragment for tab n, so PHONE and DEVICE serve as 1-based indexes.
		int init=1;
		if (application.getIsPhone()) {
			init = ConstantUtil.PHONE;
		} else {
			init = ConstantUtil.DEVICE;
		}
		if (phoneOrDevice == ConstantUtil.PHONE) {
			application.setIsPhone(ConstantUtil.ISPHONE);
			// The target fragment is added on its first selection and shown afterwards, while the
			// current one is only hidden, so both keep their state across switches.
			if(!FragmentSet[phoneOrDevice-1].isAdded()) {
				fragmentTransaction.hide(FragmentSet[init-1]).add(fragmentContainerId, FragmentSet[phoneOrDevice-1]);
			}else {
				fragmentTransaction.hide(FragmentSet[init-1]).show(FragmentSet[phoneOrDevice-1]);
			}
		} else if (phoneOrDevice == ConstantUtil.DEVICE) {
			LogUtil.e("WifiState", MyApplication.wifiDevice.getState()+"");
			// Switching to the device needs a connected or connecting device; otherwise only a
			// toast appears and the phone flag stays as it was.
			if (MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTED ||
					MyApplication.wifiDevice.getState() == WifiDevice.State.CONNECTING ) {
				application.setIsPhone(ConstantUtil.ISDEVICE);
				if(!FragmentSet[phoneOrDevice-1].isAdded()) {
					fragmentTransaction.hide(FragmentSet[init-1]).add(fragmentContainerId, FragmentSet[phoneOrDevice-1]);
				}else {
					fragmentTransaction.hide(FragmentSet[init-1]).show(FragmentSet[phoneOrDevice-1]);
				}
			} else {
				ContextUtil.shortToast(mcontext, mcontext.getResources().getString(R.string.device_disconnected));
			}
		}
		// Committed on every path, so a refused device switch or an unknown phoneOrDevice commits
		// an empty transaction.
		fragmentTransaction.commit();
	}

	/**
	 * 手机设备顶部标签重置背景和字体
	 * @param allFilePhone
	 * @param allFileDevice
	 */
	public void resetTopTab(TextView allFilePhone, TextView allFileDevice) {
		// The selected source gets the selected background with green text, and the other gets the
		// unselected background with white text.
		if (application.getIsPhone()) {
			allFilePhone.setBackground(mcontext.getResources().getDrawable(R.drawable.category_ltab_selected_bg));
			allFilePhone.setTextColor(mcontext.getResources().getColor(R.color.main_notselected_green));

			allFileDevice.setBackground(mcontext.getResources().getDrawable(R.drawable.category_rtab_notselected_bg));
			allFileDevice.setTextColor(mcontext.getResources().getColor(R.color.main_selected_white));
		} else {
			allFilePhone.setBackground(mcontext.getResources().getDrawable(R.drawable.category_ltab_notselected_bg));
			allFilePhone.setTextColor(mcontext.getResources().getColor(R.color.main_selected_white));

			allFileDevice.setBackground(mcontext.getResources().getDrawable(R.drawable.category_rtab_selected_bg));
			allFileDevice.setTextColor(mcontext.getResources().getColor(R.color.main_notselected_green));
		}
	}
	
	/**
	 * 点击返回
	 */
	public void clickBack(Activity activity) {
		activity.finish();
	}

	public void clickDeviceFragmentBack(Fragment fragment, Handler handler) {
		onAllFileDeviceBack(fragment, handler);
	}
	/**
	 * 初始化
	 * @param fragmentManager
	 */
	public void initAllFileFragment(FragmentTransaction fragmentManager,Fragment[] FragmentSet,int fragmentContainerId) {
		int init=1;
		if (application.getIsPhone()) {
			init = ConstantUtil.PHONE;
		} else {
			init = ConstantUtil.DEVICE;
		}
		// Adds only the fragment for the remembered source; the other one is added by
		// clickPhoneOrDevice on the first switch.
		fragmentManager.add(fragmentContainerId, FragmentSet[init-1]);
		fragmentManager.commit();
	}

	/**
	 * 设备全部文件
	 */
	 public void getAllFileDevice(final Handler handler) {
		 // A fresh list resets navigation to the root before the first listing.
		 list_path = new ArrayList<String>(); 
		 list_path.add(application.getRootName());
		 loadCurrentDeviceFolder(handler);
	 }
	 
	 public void loadCurrentDeviceFolder(final Handler handler) {
		 LogUtil.e("filepath", list_path.get(list_path.size() - 1));
		 // The request uses the top of list_path, and the callback reads list_path again when the
		 // response arrives to build paths.
		 deviceController.getDeviceAllFiles(list_path.get(list_path.size() - 1),new DeviceAllFileResponse() {
				@Override
				public void onResponse(List<DeviceAllFile> response) {
					// With exactly two entries whose second title equals DeviceCtrl.tfCardName,
					// its url replaces the top of list_path (so Back there leaves the tree) and
					// the listing is requested again. The handler is not notified for this step.
					if (response.size() == 2) {
						LogUtil.i("loadCurrentDeviceFolder", " , title0 : " + response.get(0).getTitle());
						LogUtil.i("loadCurrentDeviceFolder", " , title1 : " + response.get(1).getTitle());
						String name = response.get(1).getTitle();
						String url = response.get(1).getUrl_name();
						if (name.equals(DeviceCtrl.tfCardName)) {
							// 直接进入存储卡目录
							list_path.set(list_path.size() - 1, list_path.get(list_path.size() - 1) + "/" + url);
							// Recurses with the extended path; a second two-entry response whose
							// second title matches again would extend it once more.
							loadCurrentDeviceFolder(handler);
						} else {
							allFileDeviceList.clear();
							// If sorting by name throws, the catch still groups directories before
							// files.
							if(tyy==2) {
								try {
									Collections.sort(response, new SortByName2());
									response = sortMashionFilse(response);
								} catch (Exception e) {
									response = sortMashionFilse(response);
								}
							}else if(tyy==1) {
								try {
									Collections.sort(response, new SortByName2());
									response = sortMashionFilse(response);
								} catch (Exception e) {
									response = sortMashionFilse(response);
								}
							}
							allFileDeviceList = response;
							mMashionBeans=response;
							List<String> list_url = new ArrayList<String>();
							for (int i = 0; i < allFileDeviceList.size(); i++) {
								if (allFileDeviceList.get(i).getUrl_name().endsWith(".jpg")
										|| allFileDeviceList.get(i).getUrl_name().endsWith(".png")
										|| allFileDeviceList.get(i).getUrl_name().endsWith(".jpeg")
										|| allFileDeviceList.get(i).getUrl_name().endsWith(".JPG")
										|| allFileDeviceList.get(i).getUrl_name().endsWith(".JPEG")
										|| allFileDeviceList.get(i).getUrl_name().endsWith(".PNG")) {
									list_url.add(list_path.get(list_path.size() - 1)+ "/" + allFileDeviceList.get(i).getUrl_name());
								}
							}
							// More than one entry: the first "Parent Directory" entry is removed.
							// A single entry is treated as that parent entry alone, so the list is
							// emptied and the empty-folder toast shows. An empty listing passes
							// through unchanged.
							if(allFileDeviceList.size()>1) {
								 for (int i = 0; i < allFileDeviceList.size(); i++) {
									 if(allFileDeviceList.get(i).getTitle().equals("Parent Directory")) {
										 allFileDeviceList.remove(i);
										 break;
									 }
								 }
							}else if(allFileDeviceList.size()==1) {
								allFileDeviceList.remove(0);
								ContextUtil.shortToast(mcontext,mcontext.getResources().getString(R.string.kongwenjian));
							}
							// The processed list goes to the application, and what=1 tells the
							// handler to redraw from it.
							application.setAllFileSbList(allFileDeviceList);
							Message msg = new Message();
							msg.what=1;
							handler.sendMessage(msg);
						}
					}else {
						// Any response size other than two takes this path, with the same sort,
						// parent-entry removal and what=1 report as the branch above.
						allFileDeviceList.clear();
						if(tyy==2) {
							try {
								Collections.sort(response, new SortByName2());
								response = sortMashionFilse(response);
							} catch (Exception e) {
								response = sortMashionFilse(response);
							}
						}else if(tyy==1) {
							try {
								Collections.sort(response, new SortByName2());
								response = sortMashionFilse(response);
							} catch (Exception e) {
								response = sortMashionFilse(response);
							}
						}
						allFileDeviceList = response;
						mMashionBeans=response;
						List<String> list_url = new ArrayList<String>();
						for (int i = 0; i < allFileDeviceList.size(); i++) {
							if (allFileDeviceList.get(i).getUrl_name().endsWith(".jpg")
									|| allFileDeviceList.get(i).getUrl_name().endsWith(".png")
									|| allFileDeviceList.get(i).getUrl_name().endsWith(".jpeg")
									|| allFileDeviceList.get(i).getUrl_name().endsWith(".JPG")
									|| allFileDeviceList.get(i).getUrl_name().endsWith(".JPEG")
									|| allFileDeviceList.get(i).getUrl_name().endsWith(".PNG")) {
								list_url.add(list_path.get(list_path.size() - 1)+ "/" + allFileDeviceList.get(i).getUrl_name());
							}
						}
						// mMashionBeans is the same list object, so this removal shows in it too.
						if(allFileDeviceList.size()>1) {
							 for (int i = 0; i < allFileDeviceList.size(); i++) {
								 if(allFileDeviceList.get(i).getTitle().equals("Parent Directory")) {
									 allFileDeviceList.remove(i);
									 break;
								 }
							 }
						}else if(allFileDeviceList.size()==1) {
							allFileDeviceList.remove(0);
							ContextUtil.shortToast(mcontext,mcontext.getResources().getString(R.string.kongwenjian));
						}
						application.setAllFileSbList(allFileDeviceList);
						Message msg = new Message();
						msg.what=1;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onErrorResponse(int code) {
					// Only MSG_DEVICE_ERR reaches the handler, as what=2; any other code sends no
					// message.
					if ( code == ConstantUtil.MSG_DEVICE_ERR) {
						LogUtil.i("loadCurrentDeviceFolder", "未连接设备");
						Message msg = new Message();
						msg.what=2;
						handler.sendMessage(msg);
					}
				}
			});
	 }
	 public void openDeviceFile(String paths,String name,Context context,int positon) {
		 // The extension is the text from the last dot, matched with its case as given, so "a.JPG"
		 // opens as an image but "a.Jpg" falls to default. Images go to the viewer, videos to the
		 // player and audio does nothing. Documents and any other extension are downloaded and
		 // then opened, and a name with no dot shows an unsupported toast.
		 if(paths.contains(".")) {
				String endtype=paths.substring(paths.lastIndexOf(".",paths.length()));
				switch (endtype) {
				case ".jpg":
				case ".JPG":
				case ".png":
				case ".PNG":
				case ".jpeg":
				case ".JPEG":
				case ".gif":
					//跳转至图片页
					clickDevicePhoto(context,name,paths);
					break;
				case ".mp4":
				case ".MP4":
				case ".avi":
				case ".AVI":
				case ".3gp":
				case ".3GP":
				case ".rmvb":
				case ".RMVB":
				case ".mkv":
				case ".MKV":
				case ".MOV":
				case ".mov":
				case ".flv":
					//播放视频
					clickDeviceVideo(context,name,paths);
					break;
				case ".txt":
				case ".TXT":
				case ".doc":
				case ".DOC":
				case ".pdf":
				case ".PDF":
				case ".apk":
				case ".DOCX":
				case ".docx":
				case ".word":
				case ".WORD":
				case ".ppt":
				case ".xls":
					clickDeviceEdit(name);
					break;
				case ".mp3":
				case ".MP3":
				case ".m4a":
				case ".flac":
					break;
				default:
					clickDeviceEdit(name);
					break;
				}
			}else {
				Toast.makeText(context, R.string.wuzhichi, Toast.LENGTH_LONG).show();
			}
	 }
	
	 
	 
	 /**
	  * Stable partition: entries of type "Directory" come first, then all others, each group
	  * keeping its incoming order. The same list is refilled and returned, and null stays null.
	  * Example: [f1, d1, f2, d2] becomes [d1, d2, f1, f2].
	  */
	 private List<DeviceAllFile> sortMashionFilse(List<DeviceAllFile> response){
		if (response != null) {
			List<DeviceAllFile> listDirectorys = new ArrayList<DeviceAllFile>();
			List<DeviceAllFile> listFiles = new ArrayList<DeviceAllFile>();

			for (int i = 0; i < response.size(); i++) {
				if (response.get(i).getType().equals("Directory")) {
					listDirectorys.add(response.get(i));
				} else {
					listFiles.add(response.get(i));
				}
			}

			response.clear();
			response.addAll(listDirectorys);
			response.addAll(listFiles);
		} else {
			response = null;
		}
		return response;
	 }

	/**
	 * Marks the long-clicked file for the bottom bar; a new long click replaces the mark.
	 */
	public void addSJ(final DeviceAllFile fileBeans) {
		mMashionBeans = new ArrayList<DeviceAllFile>();
		mMashionBeans.add(fileBeans);
	}

	/**
	 * Back键的回调
	 * @param fragment
	 */
	public void allFileDeviceBack(final Fragment fragment, final Handler handler) {
		// The view must be focusable and focused to receive the Back key. The listener acts on key
		// release only, consumes Back and lets every other key pass.
		fragment.getView().setFocusableInTouchMode(true);
		fragment.getView().requestFocus();
		fragment.getView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						AllFileDeviceFragment.allFileDeviceBottomBarLL.setVisibility(View.GONE);
						if(path_word != null && path_word.size() >= 1) {
							path_word.remove(path_word.size() - 1);
							if(path_word.size()>= 1) {
								sbPath = path_word.get(path_word.size() - 1);
							}else {
								sbPath = "";
							}
						}
						LogUtil.e("list_path.size", list_path.size() + "");
						// Pops the current folder and reloads its parent, for example [root,
						// root/a] becomes [root] and root is listed. With only the root left, Back
						// closes the activity instead.
						if(list_path.size() > 1) {
								list_path.remove(list_path.size() - 1);
								if(list_path.size()>0&&list_path.size()!=1) {
									IsBack=true;
									loadCurrentDeviceFolder(handler);
									IsBack=false;
								}else if(list_path.size()==1) {
									IsBack=true;
									loadCurrentDeviceFolder(handler);
									IsBack=false;
								}
						}else {
							fragment.getActivity().finish();
						}
						return true;
					} 
				}
				return false;
			}
		});
	}
	/**
	 * Back键的回调按钮
	 * @param fragment
	 */
	public void onAllFileDeviceBack(final Fragment fragment, final Handler handler) {
		// Runs the same steps as the key listener at once, for an on-screen back button.
		fragment.getView().setFocusableInTouchMode(true);
		fragment.getView().requestFocus();
		// The bottom action bar is hidden on every Back, before checking whether there is a folder
		// to return to.
		AllFileDeviceFragment.allFileDeviceBottomBarLL.setVisibility(View.GONE);
		if(path_word != null && path_word.size() >= 1) {
			path_word.remove(path_word.size() - 1);
			if(path_word.size()>= 1) {
				sbPath = path_word.get(path_word.size() - 1);
			}else {
				sbPath = "";
			}
		}
		LogUtil.e("list_path.size", list_path.size() + "");
		if(list_path.size() > 1) {
				list_path.remove(list_path.size() - 1);
				if(list_path.size()>0&&list_path.size()!=1) {
					IsBack=true;
					loadCurrentDeviceFolder(handler);
					IsBack=false;
				}else if(list_path.size()==1) {
					IsBack=true;
					loadCurrentDeviceFolder(handler);
					IsBack=false;
				}
		}else {
			fragment.getActivity().finish();
		}
	}
	/**
	 * 图片
	 * @param context
	 * @param apath
	 * @param title
	 */

	public void clickDevicePhoto(Context context,String apath,String title) {
		// The device path is the current folder plus apath, and it is passed to ImageActivity
		// together with key 1.
		String path = list_path.get(list_path.size() - 1)+ "/" + apath;
		Intent intent = new Intent(context, ImageActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("key", 1);
		Bundle mBundle = new Bundle();
		context.startActivity(intent);
	}

	/**
	 * 视频
	 * @param
	 * @param
	 */

	public void clickDeviceVideo(Context context,String apath,String title) {
		// Passes the device path as the Uri extra, with ALL_FILE_STREAM_VIDEO as the media kind
		// and the title.
		String path = list_path.get(list_path.size() - 1) + "/" + apath;
		Intent intent = new Intent(context, VideoPlayActivity.class);		
		intent.putExtra("Uri", path);  	
        intent.putExtra("media", ConstantUtil.ALL_FILE_STREAM_VIDEO);  
        intent.putExtra("title", title); 
        context.startActivity(intent);
	}

	/**
	 * 文档
	 * @param
	 * @param
	 */

	public void clickDeviceEdit(String name) {
			// The local target folder comes from the FileDir preferences.
			String path = mcontext.getSharedPreferences("FileDir", Context.MODE_PRIVATE).getString("fileDir", "");
			// A name that resolves outside that folder, such as one starting with "../", gets the
			// download-failed toast and no download starts.
			if (!isInsideFolder(path, name)) {
				Toast.makeText(mcontext, R.string.downshibai, Toast.LENGTH_SHORT).show();
				return;
			}
			DownTask dt=new DownTask(mcontext,path+ "/"+name, new DownTask.DownloadCallback() {
				@Override
				public void onFileLengthRead(int count, String mssage) {

				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onDownloadDone(Integer result) {
					// Only result 1 (the whole file written) counts as success, and the downloaded
					// local copy is then opened.
					if (result == 1) {
						Log.i("whole", result.toString());
						TypeConverUtil.openFile(mcontext,new File(path+ "/"+name));
					} else {
						Toast.makeText(mcontext, R.string.downshibai, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onError(Exception e) {
			
				}
			});
			// The source is the device URL of the current directory plus name. The target is the
			// local folder plus the same name.
			dt.execute(new String[] {Api.DEVICE_URL + list_path.get(list_path.size() - 1) + "/" + name});
	}

	/**
	 * Canonicalises the folder and the joined path and checks that the result starts with the
	 * folder plus a separator. Example: folder /sd/dl with name ../x gives /sd/x, which does not
	 * start with /sd/dl/, so false; a.txt gives /sd/dl/a.txt, so true. An IOException while
	 * resolving counts as outside.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			String base = new File(folder + "/").getCanonicalPath();
			String target = new File(folder + "/" + name).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 下载标记的文件到手机
	 */
	public void allFileDeviceDownload(Fragment fragment) {
		// Downloads every bean in mMashionBeans: after a long click that is the marked file,
		// otherwise the whole current listing. The three lists stay index-aligned as URL path,
		// title and bean. The handler shows a custom toast built from arg1 and arg2 on finish and
		// an error toast on failure.
		final Context context = fragment.getActivity();
		List<String> urls = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		List<Object> files = new ArrayList<Object>();
		for (DeviceAllFile bean : mMashionBeans) {
			urls.add(bean.getUrlPath());
			names.add(bean.getTitle());
			files.add(bean);
		}
		deviceCtrl.downloadFiles(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == ConstantUtil.MSG_DOWNLOAD_FINISH) {
					ContextUtil.customToast(context, msg.arg1, msg.arg2, "");
				} else if (msg.what == ConstantUtil.MSG_DOWNLOAD_FAILURE) {
					ContextUtil.shortToast(context, R.string.download_err);
				}
			}
		}, urls, names, files, true, false);
	}

	/**
	 * 确认后删除标记的文件
	 */
	public void allFileDeviceDeleteDialog(final Context context, final Handler handler) {
		// Only the first bean is read, so an empty mMashionBeans throws before the dialog shows.
		// Its delete path is the current folder plus its url name, URI-decoded, and whether it is
		// a folder is passed along.
		final DeviceAllFile bean = mMashionBeans.get(0);
		ContextUtil.showTipDialog(context, context.getString(R.string.sure_delete1) + mMashionBeans.size()
				+ context.getString(R.string.sure_delete2), true, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				allFileDeviceDelete(context, Uri.decode(list_path.get(list_path.size() - 1) + "/" + bean.getUrl_name()),
						handler, bean.getFileType() == DeviceAllFile.Type.FOLDER);
			}
		});
	}

	/**
	 * Deletes command (a device path) and then lists the folder again; the fragment's handler
	 * takes the fresh list as the end of the delete while progressDialog still shows.
	 */
	public void allFileDeviceDelete(final Context mContext, String command, final Handler handler,final boolean directory) {
		// Failure dismisses the dialog here and shows a toast.
		progressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.deleting));
		List<String> paths = new ArrayList<String>();
		paths.add(command);
		deviceCtrl.deleteFiles(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == ConstantUtil.MSG_DEVICE_DELETE_FAILURE) {
					progressDialog.dismiss();
					ContextUtil.shortToast(mContext, R.string.delete_failed);
				} else if (msg.what == ConstantUtil.MSG_DEVICE_DELETE_FINISH) {
					// Success relists the folder, which reports what=1 or what=2 to the fragment
					// handler; the dialog is not dismissed in this method.
					loadCurrentDeviceFolder(handler);
				}
			}
		}, paths);
	}

}
