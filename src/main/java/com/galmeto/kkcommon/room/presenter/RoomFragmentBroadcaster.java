/*
 * Sends each room lifecycle callback to every fragment held by RoomFragmentManager, using forEach
 * with an anonymous FragmentVisitor. Most callbacks reach only fragments whose isViewCreated() is
 * true, so fragments without a view miss those calls. onRoomInfoInited instead marks every
 * fragment and queues the call for those without a view. The class is declared abstract, so it is
 * used through a subclass.
 */
package com.galmeto.kkcommon.room.presenter;

import android.content.Intent;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomLifecycleCallback;
import com.galmeto.kkcommon.room.RoomFragmentManager;
import com.galmeto.kkcommon.room.RoomFragmentManager.FragmentVisitor;

/**
 * RoomLifecycleCallback Broadcaster, broadcast lifecycle of Room Activity to all living
 * room fragments
 */
public abstract class RoomFragmentBroadcaster implements RoomLifecycleCallback {

	@Override
	public void onPause() {

		// The visitor gets each fragment with its index, and the index is not used.
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				// Only in this callback is a fragment's exception caught and dropped, so the
				// remaining fragments still get onPause.
				try {
					if (fragment.isViewCreated()) {
						fragment.onPause();
					}
				} catch (Exception e) {
				}
			}
		});
	}

	@Override
	public void onResume() {

		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onResume();
				}
			}
		});

	}

	@Override
	public void onStop() {

		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onStop();
				}
			}
		});
	}

	@Override
	public void onDestroy() {

		// Only fragments with a view get onDestroy, and the fragments are not removed from the
		// manager here.
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onDestroy();
				}
			}
		});
	}

	@Override
	public void onBackPressed() {

		// Every fragment with a view receives the press, and since nothing is returned, no
		// fragment can stop the others from getting it.
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onBackPressed();
				}
			}
		});
	}

	@Override
	public void onUserChanged(final long userId) {

		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onUserChanged(userId);
				}
			}
		});
	}

	@Override
	public void onStart() {

		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {

			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onStart();
				}
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Every fragment with a view gets every result, whichever fragment sent the request.
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {

			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onActivityResult(requestCode, resultCode, data);
				}
			}
		});
	}

	@Override
	public void onRoomChanged(final int source, final boolean flag, final long roomId, final int type) {

		// The four values are passed on unchanged.
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {

			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onRoomChanged(source, flag, roomId, type);
				}
			}
		});
	}

	@Override
	public void onRoomReady() {

		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {

			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					// The fragment-side name is notifyRoomReady.
					fragment.notifyRoomReady();
				}
			}
		});
	}

	@Override
	public void onPageSelected(final int position) {
		// Every fragment with a view gets the same position, not only the one at that position.
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {

			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onPageSelected(position);
				}
			}
		});
	}

	@Override
	public void onLeaveRoom() {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {

			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					// The fragment-side name is onRoomLeave.
					fragment.onRoomLeave();
				}
			}
		});
	}

	@Override
	public void onNewIntent(final Intent intent, final boolean destroySocket) {

		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {

			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onNewIntent(intent, destroySocket);
				}
			}
		});
	}


	@Override
	public void onError(final int code, final String msg) {
		// The same code and message go to every fragment with a view.
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onError(code, msg);
				}
			}
		});
	}

	@Override
	public void applyImmersiveLayout() {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.applyImmersiveLayout();
				}
			}
		});
	}

	@Override
	public void onRoomInfoInited() {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				// inited first: the room's info, once come, has the fragment ask for the room's data
				fragment.setRoomInited(true);
				if (fragment.isViewCreated()) {
					fragment.onRoomInfoInited();
				} else {
					// held until notifyViewCreated: the info may come before the fragment shows
					fragment.addPendingTask(() -> fragment.onRoomInfoInited());
				}
			}
		});
	}

	@Override
	public void onRoomModeChanged(final int mode, final long fromRoomId, final long toRoomId, final int roomSource) {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onRoomModeChanged(mode, fromRoomId, toRoomId, roomSource);
				}
			}
		});
	}

	@Override
	public void onResume2Diff() {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onResume2Diff();
				}
			}
		});
	}

	@Override
	public void onSocketUrlStart() {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onSocketUrlStart();
				}
			}
		});
	}

	@Override
	public void onSocketUrlFailed(final long errCode) {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onSocketUrlFailed(errCode);
				}
			}
		});
	}

	@Override
	public void onSocketConnecting() {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onSocketConnecting();
				}
			}
		});
	}

	@Override
	public void onNetError() {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onNetError();
				}
			}
		});
	}

	@Override
	public void onPlayerPrepared() {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onPlayerPrepared();
				}
			}
		});
	}

	@Override
	public void onBufferingUpdate(final int percent) {
		// Called with each buffering percent, so this loop runs once per update.
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onBufferingUpdate(percent);
				}
			}
		});
	}

	@Override
	public void onStreamGot() {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onStreamGot();
				}
			}
		});
	}

	@Override
	public void onPlayError() {
		RoomFragmentManager.getInstance().forEach(new FragmentVisitor() {
			@Override
			public void visit(int index, BaseRoomFragment fragment) {
				if (fragment.isViewCreated()) {
					fragment.onPlayError();
				}
			}
		});
	}

}
