/*
 * Bridges the Facebook SDK to Lua scripts for login, link sharing, a page-like screen, app events
 * and friend invites. Each Lua-facing method stores a Lua function handle from args "lua_callback"
 * in a field. Results arrive later and are delivered on the GL thread through
 * Cocos2dxLuaJavaBridge, which calls that handle and then releases it. init must run first because
 * it creates the CallbackManager and dialogs, and the activity must forward onActivityResult for
 * SDK callbacks to fire. The login callback serves two flows: isInvite routes a successful login
 * to fetching invitable friends, and isLogin stops a login result from being sent more than once
 * per attempt.
 */
package com.synetec.heroes.tpsdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.synetec.heroes.FBInviteFriend;
import com.synetec.heroes.Heroes;
import com.synetec.heroes.fb.FacebookLikeActivity;

import flexjson.JSONDeserializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class TPFacebook implements ITPSDK {

	/**
	 * Takes activity results through onActivityResult and passes them to the login, share and
	 * game-request callbacks registered in init.
	 */
	private CallbackManager callbackManager;
	private AppEventsLogger logger;
	private ShareDialog shareDialog;
	private GameRequestDialog requestDialog;
	
	/**
	 * Lua function handles, each released after its callback runs; a new request overwrites the
	 * stored handle.
	 */
	private int loginCallback;
	private int shareCallback;
	private int sendInviteCallback; 
	private int inviteCallback;
	
	private String TAG = "cocos2d";
	
	/**
	 * isLogin is set once a login result has gone to Lua, and doFacebookLogin and doFacebookLogout
	 * reset it. isInvite marks a login that doFacebookInvite started.
	 */
	private boolean isLogin = false;
	private boolean isInvite = false;
	
	@Override
	public void init() {
		 
		isInvite = false;
		FacebookSdk.sdkInitialize( Heroes.s_instance);
		FacebookSdk.setApplicationName( "Heroes Tactics: Mythiventures");
		FacebookSdk.setApplicationId( "YOUR_FACEBOOK_APP_ID");
		
		callbackManager = CallbackManager.Factory.create();
		
		// The login flow is shared by plain login and by the invite flow
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
        	
        	// An invite-driven login goes on to load friends and clears the flag, so later logins
        	// report to the login callback.
        	if(isInvite) {
        		isInvite = false;
        		doGetInviteFriends();
        	}
        	else {
        		onFacebookLoginSuccess(loginResult.getAccessToken().getToken());
        	}
        }

        @Override
        public void onCancel() {
        	// A cancelled or failed login sends "error" to the invite callback, or else sends
        	// token "false" with the literal name "name" through the once-only login path.
        	if(isInvite) {
        		isInvite = false;
        		doInviteFriendsBack("error");
        	}
        	else {
        		onFacebookLoginByProfile("false", "name");
        	}
        }

        @Override
        public void onError(FacebookException exception) {
        	if(isInvite) {
        		isInvite = false;
        		doInviteFriendsBack("error");
        	}
        	else {
        		onFacebookLoginByProfile("false", "name");
        	}
        }
		  });
		
		
		logger = AppEventsLogger.newLogger( Heroes.s_instance );
		shareDialog = new ShareDialog( Heroes.s_instance );
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(final Sharer.Result result) { 
            	Heroes.s_instance.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                    	 // Only a result that carries a post id reaches Lua; cancel does nothing
                    	 // and error only logs.
                    	 if (result != null && result.getPostId() != null) {
                    		 Cocos2dxLuaJavaBridge.callLuaFunctionWithString( shareCallback, "OK");
                    		 Cocos2dxLuaJavaBridge.releaseLuaFunction( shareCallback);
                         }
                     }
              });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                
                Log.d(TAG, "FacebookException:" + error.toString() );
            }
		});
		
		requestDialog = new GameRequestDialog( Heroes.s_instance );
		// Every outcome of the request dialog answers sendInviteCallback with "ok", "cancel" or
		// "error" and then releases it.
		requestDialog.registerCallback(callbackManager,
		        new FacebookCallback<GameRequestDialog.Result>() {
		        
		        	@Override
		        	public void onSuccess( final GameRequestDialog.Result result) {
		                Heroes.s_instance.runOnGLThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString( sendInviteCallback, "ok");
	                    		Cocos2dxLuaJavaBridge.releaseLuaFunction( sendInviteCallback);
		                    } 
		                });
		            }
		
		            @Override
		            public void onCancel() {
		            	Heroes.s_instance.runOnGLThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString( sendInviteCallback, "cancel");
	                    		Cocos2dxLuaJavaBridge.releaseLuaFunction( sendInviteCallback);
		                    }
		                });
		                
		            }
		
		            @Override
		            public void onError(FacebookException error) {
		                Heroes.s_instance.runOnGLThread(new Runnable() {
		                    @Override
		                    public void run() {
		                    	Cocos2dxLuaJavaBridge.callLuaFunctionWithString( sendInviteCallback, "error");
	                    		Cocos2dxLuaJavaBridge.releaseLuaFunction( sendInviteCallback);
		                    }
		                });
		            }
		        }
		        
		);
		
	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		AppEventsLogger.activateApp( Heroes.s_instance );
	}

	@Override
	public void onDestroy() {
		AppEventsLogger.deactivateApp( Heroes.s_instance );
	}

	
	@Override 
	public void onActivityResult(int requestCode, int resultCode,
			Intent payIntent) {
		// Login, share and request callbacks fire only through this call; callbackManager stays
		// null until init has run.
		callbackManager.onActivityResult( requestCode, resultCode, payIntent);
	}

	/**
	 * Reuses a non-empty, unexpired current access token directly. Otherwise it starts a
	 * read-permission login whose outcome arrives through the callback registered in init.
	 */
	public void doFacebookLogin( Map<String, Object> args ) {
		
		// Clearing isLogin lets this attempt report once, and clearing isInvite sends the result
		// to the login callback.
		isLogin = false;
		
		isInvite = false;
		
		loginCallback = (Integer) args.get( "lua_callback");
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null && accessToken.getToken().length() > 0) {
			boolean isExpired = accessToken.isExpired();
			if( isExpired == true) {
				LoginManager.getInstance().logInWithReadPermissions( Heroes.s_instance, Arrays.asList( "public_profile", "user_friends", "email", "user_likes"));
			}
			else {
				onFacebookLoginSuccess(accessToken.getToken());
			}
		}
		else {
			LoginManager.getInstance().logInWithReadPermissions( Heroes.s_instance, Arrays.asList( "public_profile", "user_friends", "email", "user_likes"));
		}
		
	}
	
	/**
	 * Moves to the UI thread to read the profile name. If the profile is already loaded it reports
	 * at once; otherwise a ProfileTracker waits for the next change and reports the new profile's
	 * name, falling back to the old one or an empty string.
	 */
	public void onFacebookLoginSuccess(final String token) {
		Heroes.s_instance.runOnUiThread(new Runnable() {
			public void run() {
				// Wait for the profile if it is not loaded yet
				ProfileTracker mProfileTracker = new ProfileTracker() {
					@Override
					protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
						stopTracking();
						String _name = "";
						if(profile!= null) {
							_name = profile.getName();
						}
						if(profile2 != null) {
							_name = profile2.getName();
						}
						onFacebookLoginByProfile( token, _name);
					}
				};
				// Tracking starts before the check so that a profile arriving in between is not
				// missed, and it is stopped at once when the profile is already there.
				mProfileTracker.startTracking();
				Profile p = Profile.getCurrentProfile();
				if (p != null) {
					mProfileTracker.stopTracking();
					String _name = p.getName();
					onFacebookLoginByProfile( token, _name);
				}
			}
		});
	}

	public void onFacebookLoginByProfile( final String token, final String name) {
		// Report the login result to Lua only once
		if(isLogin == false) {
			isLogin = true;
			Heroes.s_instance.runOnGLThread(new Runnable() {
				
	            @Override
	            public void run() {
	            	
	            	// JSONObject.quote adds quotes and escapes, so token abc and name Ann give
	            	// {"token":"abc","name":"Ann"}.
	            	String value = "{\"token\":" + JSONObject.quote( token) + ",\"name\":" + JSONObject.quote( name) + "}";
	            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString( TPFacebook.this.loginCallback, value );
	        		Cocos2dxLuaJavaBridge.releaseLuaFunction( TPFacebook.this.loginCallback);
	            	            	
	            }
	        });   
		}
		
	}
	
	public void doFacebookLogout( Map<String, Object> args ) {
		// Resetting isLogin lets the next login report again.
		isLogin = false;
		LoginManager.getInstance().logOut();
	}
	
	/**
	 * Expects Strings under contentUrl, contentTitle, desc and imageUrl. If the dialog cannot show
	 * link content, nothing is shown and Lua is not called.
	 */
	public void doFacebookShare( Map<String, Object> args ) {
		
		shareCallback = (Integer) args.get( "lua_callback");
		String contentUrl = (String) args.get( "contentUrl");
		String contentTitle = (String) args.get( "contentTitle");
		String desc = (String) args.get( "desc");
		String imageUrl = (String) args.get( "imageUrl");
		
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder()
	        .setContentUrl(Uri.parse( contentUrl))
	        .setContentTitle( contentTitle)
	        .setContentDescription( desc)
	        .setImageUrl(Uri.parse( imageUrl))
	        .build();
			shareDialog.show( linkContent);
		}
		
	}
	
	public void doFacebookLike( Map<String, Object> args ) {
		
		// Posts to the main looper so the activity starts from the UI thread; it opens
		// FacebookLikeActivity with a fixed page address in the url extra.
		Handler mainHandler = new Handler( Heroes.s_instance.getMainLooper());
		 
		Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass( Heroes.s_instance, FacebookLikeActivity.class);
			intent.putExtra("url", "https://www.facebook.com/examplegamepage");
			Heroes.s_instance.startActivity(intent);
		}
		};
		mainHandler.post(myRunnable);
		
		
	}
	
	/**
	 * Logs eventName with up to two named String parameters. An empty pm key leaves out its value,
	 * and when both keys are empty the bare event is logged.
	 */
	public void sendFacebookEvent( Map<String, Object> args ) {

		
		String eventName = (String) args.get( "eventName");
		
		String pm1 = (String) args.get( "pm1");
		String eventValue1 = (String) args.get( "eventValue1");
		String pm2 = (String) args.get( "pm2");
		String eventValue2 = (String) args.get( "eventValue2");
		
		
		if( logger == null) {
			logger = AppEventsLogger.newLogger( Heroes.s_instance );
		}
		else{
			if( pm1.isEmpty() == true && pm2.isEmpty() == true ) {
				logger.logEvent( eventName);
			}
			else {
				Bundle params = new Bundle();
				if( pm1.isEmpty() == false) {
					params.putString( pm1, eventValue1);
				}
				if( pm2.isEmpty() == false) {
					params.putString( pm2, eventValue2);
		        }
				logger.logEvent( eventName, params);
			}
		}
		
	}
	
	/**
	 * Marks the login as invite-driven, then loads friends at once when the token is valid, or
	 * logs in first; the friend list or "error" goes to inviteCallback.
	 */
	public void doFacebookInvite( Map<String, Object> args ) {
		
		isInvite = true;
		
		inviteCallback = (Integer) args.get( "lua_callback");
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(accessToken != null && accessToken.getToken().length() > 0) {
			boolean isExpired = accessToken.isExpired();
			if( isExpired == true) {
				LoginManager.getInstance().logInWithReadPermissions( Heroes.s_instance, Arrays.asList( "public_profile", "user_friends", "email", "user_likes"));
			}
			else {
				doGetInviteFriends();
			}
		}
		else {
			LoginManager.getInstance().logInWithReadPermissions( Heroes.s_instance, Arrays.asList( "public_profile", "user_friends", "email", "user_likes"));
		}
		
	}

	/**
	 * Asynchronously requests up to 100 invitable friends with their id, picture and name; the raw
	 * response text or "error" is passed to doInviteFriendsBack.
	 */
	public void doGetInviteFriends() {
		
		Bundle params = new Bundle();
		params.putString("fields", "id, picture, name");
		params.putString("limit", "100");
		new GraphRequest(
	                AccessToken.getCurrentAccessToken(),
	                "/me/invitable_friends",
	                params,
	                HttpMethod.GET,
	                new GraphRequest.Callback() {
	                    public void onCompleted(GraphResponse response) {
	                    	
	                    	if(response.getError() == null) {
	                    		doInviteFriendsBack(response.getRawResponse());
	                    	}
	                    	else {
	                    		doInviteFriendsBack("error");
	                    	}
	                    	
	                    }
	                }
	        ).executeAsync();
		
	}
	
	/**
	 * Clears isInvite and hands value to the Lua invite handle on the GL thread, releasing the
	 * handle after the call.
	 */
	public void doInviteFriendsBack(final String value) {
		isInvite = false;
		Heroes.s_instance.runOnGLThread(new Runnable() {
			
            @Override
            public void run() {
            	
            	Cocos2dxLuaJavaBridge.callLuaFunctionWithString( TPFacebook.this.inviteCallback, value );
        		Cocos2dxLuaJavaBridge.releaseLuaFunction( TPFacebook.this.inviteCallback);
            }
        });   
	}
	
	/**
	 * Expects data as a JSON list of FBInviteFriend objects. Only entries marked selected become
	 * recipients, and the dialog outcome reaches Lua through the request callback registered in
	 * init.
	 */
	public void doSendInvite( Map<String, Object> args ) {
		 
		sendInviteCallback = (Integer) args.get( "lua_callback");
		
		String data = (String) args.get( "data");
		String title = (String) args.get( "title");
		String message = (String) args.get( "message");
		
		// flexjson reads each element under the values path as an FBInviteFriend.
		List<FBInviteFriend> friendList = new JSONDeserializer<List<FBInviteFriend>>().use("values", FBInviteFriend.class).deserialize(data);
		
		List<String> ids = new ArrayList<String>();
		for( FBInviteFriend friend : friendList) {
			Log.d(TAG, "FacebookException:" + friend.getName() );
			if( friend.isSelected() == true) {
				ids.add( friend.getId());
			}
		}
		
		GameRequestContent content = new GameRequestContent.Builder()
        .setMessage( message)
        .setRecipients( ids)
        .setTitle( title)
        .build();
		requestDialog.show( content);
		
	}
}
