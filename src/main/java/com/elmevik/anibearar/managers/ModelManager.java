/*
 * Keeps an app-wide cache of model objects and list state behind a lazily created singleton.
 * Users, posts, notifications and local posts are held through weak references, so the cache never
 * keeps them alive on its own. Each reference is registered with one shared ReferenceQueue, and a
 * background thread started by the constructor waits on that queue and deletes the map entry whose
 * model was collected. Paged list data, tab positions, the record size and upload notifications
 * are held strongly. The upload notification list is saved through AccountManager after each
 * single-item change. clear stops the thread and drops the singleton, so the next getInstance
 * builds an empty manager.
 */
package com.elmevik.anibearar.managers;

import android.os.Process;

import com.elmevik.anibearar.ValdavoApp;
import com.elmevik.anibearar.adapters.utils.AdapterLoadData;
import com.elmevik.anibearar.models.AbstractIdxModel;
import com.elmevik.anibearar.models.LocalPost;
import com.elmevik.anibearar.models.MyVideo;
import com.elmevik.anibearar.models.Notification;
import com.elmevik.anibearar.models.Post;
import com.elmevik.anibearar.models.RecordSize;
import com.elmevik.anibearar.models.UploadNotification;
import com.elmevik.anibearar.models.User;
import com.google.common.base.Strings;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ModelManager {

	private static final String TAG = "elmevik:ModelManager";

	private static ModelManager instance;

	/**
	 * Keys match those computed in WeakReferenceCleanUp: the model idx for users and posts, and
	 * the user idx for notifications.
	 */
	private ConcurrentHashMap<String, WeakReferenceCleanUp> users;
	private ConcurrentHashMap<String, WeakReferenceCleanUp> posts;
	private ConcurrentHashMap<String, WeakReferenceCleanUp> notifications;
	/**
	 * Keyed by row index; putLocalPost only accepts positive row indexes.
	 */
	private ConcurrentHashMap<Long, WeakReferenceCleanUp> localPosts;

	/**
	 * Strong references kept until overwritten or until the instance is dropped, unlike the weak
	 * model maps above.
	 */
	private ConcurrentHashMap<String, AdapterLoadData<AbstractIdxModel>> userPagePosts;
	private ConcurrentHashMap<String, AdapterLoadData<AbstractIdxModel>> mainKeyWordPosts;
	private AdapterLoadData<AbstractIdxModel> searchPosts;
	private AdapterLoadData<AbstractIdxModel> searchtagPosts;
	private AdapterLoadData<AbstractIdxModel> favoritePosts;
	private AdapterLoadData<MyVideo> myVideos;

	private String noticePostIdx = "";

	private String searchName = "";

	private int tabCount = 0;
	private int sortTabcount = 0;
	private RecordSize recordSize;

	private List<UploadNotification> uploadNotifications;

	/**
	 * Shared by all four weak maps; the cleanup thread reads which map an entry belongs to from
	 * the enqueued reference.
	 */
	private ReferenceQueue<AbstractIdxModel> referenceQueue;

	private Thread cleanUpThread;

	private ModelManager() {

		users = new ConcurrentHashMap<>();
		posts = new ConcurrentHashMap<>();
		notifications = new ConcurrentHashMap<>();
		localPosts = new ConcurrentHashMap<>();

		userPagePosts = new ConcurrentHashMap<>();
		mainKeyWordPosts = new ConcurrentHashMap<>();

		uploadNotifications = new ArrayList<>();

		referenceQueue = new ReferenceQueue<>();

		// Removes map entries whose models have been garbage collected
		cleanUpThread = new Thread() {
			@Override
			public void run() {
				Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );
				// referenceQueue.remove blocks until the collector enqueues a reference, so the
				// loop sleeps between collections instead of polling.
				while( !Thread.currentThread().isInterrupted() ) {
					try {
						removeGCedReference();
					} catch( InterruptedException e ) {
						// Catching the exception clears the interrupt flag; setting it again makes
						// the loop condition false, so an interrupt from clear ends the thread.
						Thread.currentThread().interrupt();
					}
				}
			}
		};
		cleanUpThread.start();
	}

	private void removeGCedReference() throws InterruptedException {
		WeakReferenceCleanUp gced = (WeakReferenceCleanUp)referenceQueue.remove();
		if( gced != null ) {
			String key = gced.getKey();
			switch( gced.getType() ) {
				case ModelType.USER:
					// The two-argument remove deletes only if the key still maps to this exact
					// reference. Example: putUser replaces refA with refB under "u1". When refA's
					// model is later collected, remove("u1", refA) leaves refB in place.
					users.remove( key, gced );
					break;
				case ModelType.POST:
					posts.remove( key, gced );
					break;
				case ModelType.NOTIFICATION:
					notifications.remove( key, gced );
					break;
				case ModelType.LOCAL_POST:
					// The local post key was stored as a string, so it is parsed back to match the
					// Long map key. Example: row 42 is stored as "42" and removed as 42L.
					long rowIdx = Long.parseLong( key );
					localPosts.remove( rowIdx, gced );
					break;
			}
		}
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; after clear, the next call
	 * creates a new one.
	 */
	public static synchronized ModelManager getInstance() {
		if( instance == null ) {
			instance = new ModelManager();
		}
		return instance;
	}

	/**
	 * Returns null both when there is no entry and when the model was collected but the cleanup
	 * thread has not yet removed its entry.
	 */
	public User getUser( String userIdx ) {
		WeakReferenceCleanUp ref = users.get( userIdx );
		if( ref != null ) {
			return (User)ref.get();
		}
		return null;
	}

	public void putUser( User user ) {
		// Users with a null or empty idx are not cached.
		if( !Strings.isNullOrEmpty( user.getIdx() ) ) {
			users.remove( user.getIdx() );
			users.put( user.getIdx(), new WeakReferenceCleanUp( user, referenceQueue ) );
		}
	}

	public Post getPost( String postIdx ) {
		WeakReferenceCleanUp ref = posts.get( postIdx );
		if( ref != null ) {
			return (Post)ref.get();
		}
		return null;
	}

	public void putPost( Post post ) {
		if( !Strings.isNullOrEmpty( post.getIdx() ) ) {
			posts.remove( post.getIdx() );
			posts.put( post.getIdx(), new WeakReferenceCleanUp( post, referenceQueue ) );
		}
	}

	public Notification getNotification( String notificationIdx ) {
		WeakReferenceCleanUp ref = notifications.get( notificationIdx );
		if( ref != null ) {
			return (Notification)ref.get();
		}
		return null;
	}

	public void putNotification( Notification notification ) {
		// Cached by user idx, not notification idx, so at most one notification per user is kept
		// and a newer one replaces the older.
		if( !Strings.isNullOrEmpty( notification.getUserIdx() ) ) {
			notifications.remove( notification.getUserIdx() );
			notifications.put( notification.getUserIdx(), new WeakReferenceCleanUp( notification, referenceQueue ) );
		}
	}

	public LocalPost getLocalPost( long rowIdx ) {
		WeakReferenceCleanUp ref = localPosts.get( rowIdx );
		if( ref != null ) {
			return (LocalPost)ref.get();
		}
		return null;
	}

	public void putLocalPost( LocalPost localPost ) {
		// Row indexes of zero or below are not cached.
		if( localPost.getRowIdx() > 0 ) {
			localPosts.remove( localPost.getRowIdx() );
			localPosts.put( localPost.getRowIdx(), new WeakReferenceCleanUp( localPost, referenceQueue ) );
		}
	}

	/**
	 * Returns the live list, so callers see, and can change, the same list that
	 * putUploadNotification saves.
	 */
	public List<UploadNotification> getUploadNotifications() {
		return uploadNotifications;
	}

	public UploadNotification getUploadNotification( long rowIdx ) {
		int idx = contains( rowIdx );
		if( idx > -1 ) {
			return uploadNotifications.get( idx );
		}
		return null;
	}

	/**
	 * Replaces the whole list without saving it, unlike the single-item put and remove.
	 */
	public void putUploadNotifications( List<UploadNotification> uploadNotification ) {
		uploadNotifications = uploadNotification;
	}

	/**
	 * An existing entry with the same row index is replaced at its position, keeping the list
	 * order; a new row index is appended. The list is saved afterwards in both cases.
	 */
	public void putUploadNotification( UploadNotification uploadNotification ) {
		int idx = contains( uploadNotification.getRowIdx() );
		if( idx > -1 ) {
			uploadNotifications.remove( idx );
			uploadNotifications.add( idx, uploadNotification );
		} else {
			uploadNotifications.add( uploadNotification );
		}
		AccountManager.getInstance().saveGsonUploadNotifications( ValdavoApp.getAppContext() );
	}

	//해당 노티 객체가  리스트에 있는지 확인
	private int contains( long rowIdx ) {
		// Linear scan that returns the first position with a matching row index, so when row
		// indexes repeat, only the earliest entry is ever found or replaced.
		for( int h = 0; h < uploadNotifications.size(); h++ ) {
			if( uploadNotifications.get( h ).getRowIdx() == rowIdx ) {
				return h;
			}
		}
		return -1;
	}

	public void removeUploadNotification( UploadNotification uploadNotification ) {

		// Matches by equals, not by row index as contains does. The list is saved even when
		// nothing was removed.
		if( uploadNotifications.contains( uploadNotification ) ) {
			int index = uploadNotifications.indexOf( uploadNotification );
			uploadNotifications.remove( index );
		}

		AccountManager.getInstance().saveGsonUploadNotifications( ValdavoApp.getAppContext() );
	}

	// userPage 리스트
	public void putUserPagePosts( String userIdx, AdapterLoadData<AbstractIdxModel> data ) {
		userPagePosts.put( userIdx, data );
	}

	public AdapterLoadData<AbstractIdxModel> getUserPagePosts( String userIdx ) {
		return userPagePosts.get( userIdx );
	}

	// 메인 키워드 리스트
	public void putMainKeyWordPosts( String keyword, AdapterLoadData<AbstractIdxModel> data ) {
		mainKeyWordPosts.put( keyword, data );
	}

	public AdapterLoadData<AbstractIdxModel> getMainKeyWordPosts( String keyword ) {
		return mainKeyWordPosts.get( keyword );
	}

	// 검색 리스트
	public void putSearchPosts( AdapterLoadData<AbstractIdxModel> data ) {
		searchPosts = data;
	}

	public AdapterLoadData<AbstractIdxModel> getSearchPosts() {
		return searchPosts;
	}

	//해시태그 리스트
	public void putHashtagPosts( AdapterLoadData<AbstractIdxModel> data ) {
		searchtagPosts = data;
	}

	public AdapterLoadData<AbstractIdxModel> getHashtagPosts() {
		return searchtagPosts;
	}

	//즐겨찾기 리스트
	public void putFavoritePosts( AdapterLoadData<AbstractIdxModel> adapterLoadData ) {
		this.favoritePosts = adapterLoadData;
	}

	public AdapterLoadData<AbstractIdxModel> getFavoritePosts() {
		return favoritePosts;
	}

	//My만 리스트
	public AdapterLoadData<MyVideo> getMyVideos() {
		return myVideos;
	}

	public void setMyVideos( AdapterLoadData<MyVideo> myVideos ) {
		this.myVideos = myVideos;
	}

	public void setSearchName( String tagName ) {
		this.searchName = tagName;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setTabCount( int tabCount ) {
		this.tabCount = tabCount;
	}

	public int getTabCount() {
		return this.tabCount;
	}

	public void setSortTabCount( int tabCount ) {
		this.sortTabcount = tabCount;
	}

	public int getSortTabCount() {
		return this.sortTabcount;
	}

	public void setRecordSize( RecordSize recordSize ) {
		this.recordSize = recordSize;
	}

	public RecordSize getRecordSize() {
		return this.recordSize;
	}

	/**
	 * Ends the cleanup thread and forgets the singleton; the maps are not emptied, but the next
	 * getInstance starts with new empty ones.
	 */
	public void clear() {
		cleanUpThread.interrupt();
		cleanUpThread = null;

		instance = null;
	}

	/**
	 * Interface to define model types
	 */
	public interface ModelType {
		int USER = 1;
		int POST = 2;
		int NOTIFICATION = 3;
		int LOCAL_POST = 4;
	}

	/**
	 * Custom WeakReference to bring a key and a model to be removed from a map.
	 */
	private static class WeakReferenceCleanUp extends WeakReference<AbstractIdxModel> {

		private final String key;
		private final int type;

		/**
		 * The key is derived the same way the put methods key their maps: idx for User and Post,
		 * user idx for Notification, and the row index as a string otherwise. Any referent that is
		 * not a User, Post or Notification is cast to LocalPost, so only these four model types
		 * may be passed.
		 */
		private WeakReferenceCleanUp( AbstractIdxModel referent, ReferenceQueue<? super AbstractIdxModel> q ) {
			super( referent, q );

			String idx = referent.getIdx();
			int type;
			if( referent instanceof User ) {
				type = ModelType.USER;
			} else if( referent instanceof Post ) {
				type = ModelType.POST;
			} else if( referent instanceof Notification ) {
				idx = ( (Notification)referent ).getUserIdx();
				type = ModelType.NOTIFICATION;
			} else {
				idx = String.valueOf( ( (LocalPost)referent ).getRowIdx() );
				type = ModelType.LOCAL_POST;
			}
			this.key = idx;
			this.type = type;
		}

		private String getKey() {
			return key;
		}

		private int getType() {
			return type;
		}
	}
}
