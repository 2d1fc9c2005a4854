/*
 * Keeps the user's news favourites in step between the server and a local SQLite table. getCollect
 * downloads changes since a given time, and keepCollect applies each record to the table as an
 * insert, update or delete. The sync date from the reply then goes to requestUpdateOk. postCollect
 * and deleteCollect send single changes and report through their own hook pairs. The request and
 * DAO are built once in the constructor from the same Context and reused by every call.
 */
package com.dordator.peacock.Logic;

import android.content.Context;

import com.dordator.peacock.DBmodel.MyCollectEntity;
import com.dordator.peacock.dbDao.MyCollectDao;
import com.dordator.peacock.model.MycollectGet;
import com.dordator.peacock.model.MycollectPost;
import com.dordator.peacock.model.response.RequestBaseResult;
import com.dordator.peacock.request.MyCollectRequest;
import com.dordator.peacock.requestclient.NewcgListener;
import com.dordator.peacock.utility.Constants;
import com.dordator.peacock.utility.Log;
import com.google.gson.Gson;

import java.util.List;

public class MyCollectLogic {
	private static final String TAG="MyCollectLogic";
	private MyCollectRequest request;
	//sqlite数据库交互类
	private MyCollectDao dao;

	public MyCollectLogic(Context mContext) {
		request=new MyCollectRequest(mContext);
		dao=new MyCollectDao(mContext);
	}
	/**
	 * 我的action - 新闻收藏列表接口
	 * @param after_time
	 */
	public void getCollect(String after_time){
		// after_time limits the download to changes made after that time.
		request.getCollect(after_time, new NewcgListener(){
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
                // An empty body or any exception, such as a parse failure or a null list, ends
                // silently with neither hook called.
                try {
                    if(!response.isEmpty()) {
                        Gson g = new Gson();
                        MycollectGet mycollectGet = g.fromJson(response, MycollectGet.class);
                        Log.log(TAG, "mycollectGet解析条数："+mycollectGet.list.size());
                        keepCollect(mycollectGet);
                        // The reply's date is reported only after every record has been applied.
                        requestUpdateOk(mycollectGet.date);
                    }
                } catch (Exception e) { }
            }
			public void handlerError(RequestBaseResult errorResult) {
				requestUpdateError(errorResult);
            }
		});
	}
	
	/**
	 * 将服务器get下来的Json存入数据库
	 */
	public void keepCollect(MycollectGet mycollectGet){
		//遍历服务器的list，通过verify方法，如果不在，则插入，如果存在，则更新。
		for(MycollectPost mycollectPost:mycollectGet.list){
			// Each record has its own try, so one bad record is skipped and the rest still sync.
			try {
				Gson g = new Gson();
				// The record's content field is itself a JSON string, parsed a second time into
				// the entity.
				MyCollectEntity myCollectEntity = g.fromJson(mycollectPost.content, MyCollectEntity.class);
				// Keeps the first 16 characters, dropping the seconds; a value shorter than that
				// throws, and the record is skipped.
				String date=myCollectEntity.collectionTime.substring(0, 16);//将服务器得到的后面秒数截掉
				myCollectEntity.collectionTime =date;
				// Rows are stamped with the logged-in user's id, read from Constants.loginInfo at
				// the time the record is applied.
				myCollectEntity.toUserID=Constants.loginInfo.userID+"";
				myCollectEntity.type=myCollectEntity.source;
				// The server's id replaces any id found inside content, so the entity carries the
				// server's id.
				myCollectEntity.id=mycollectPost.id;
				// is_delete 0 inserts or updates, 1 deletes; any other value leaves the table
				// unchanged.
				if(mycollectPost.is_delete==0){
					// A true result from verifyMyCollect leads to an insert; otherwise the
					// existing row is updated.
					if(dao.verifyMyCollect(myCollectEntity)){
						dao.setMyCollect(myCollectEntity);
					}else {
						dao.updateOldMycollect(myCollectEntity);
					}
				}else if(mycollectPost.is_delete==1){
					Log.log(TAG, "需要删除的实体，服务器存储id："+myCollectEntity.id);
					dao.deleteMyCollect(myCollectEntity);
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * 我的action - 新闻收藏接口
	 * @param entity
	 */
	public void postCollect(final MyCollectEntity entity){
		request.postCollect(entity, new NewcgListener(){
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
                try {
                    if(!response.isEmpty()) {
                        Gson g = new Gson();
                        MycollectPost mycollectPost = g.fromJson(response, MycollectPost.class);
                        Log.log(TAG, "mycollectPost解析："+mycollectPost);
                        // The caller's entity is changed in place to carry the server-assigned id
                        // before the hook receives it.
                        entity.id=mycollectPost.id;
                        requestPostOk(entity);
                    }
                } catch (Exception e) {
                	// On a parse failure, neither hook is called; the error is only logged.
                	Log.log(TAG, "解析错误");
                }
            }
			public void handlerError(RequestBaseResult errorResult) {
				requestPostError(errorResult);
            }
		});
	}
	
	/**
	 * 我的action - 新闻收藏删除接口
	 * @param collectID
	 */
	public void deleteCollect(String collectID, final List<MyCollectEntity> list){
		request.deleteCollect(collectID, new NewcgListener(){
			public void handlerSuccess(String response) {
				super.handlerSuccess(response);
                try {
                    if(!response.isEmpty()) {
                        Gson g = new Gson();
                        RequestBaseResult mEntity = g.fromJson(response, RequestBaseResult.class);
                        // Only a reply with msg "ok" reaches requestDeleteOk; other successful
                        // replies and parse failures end silently.
                        if(mEntity.msg.equals("ok")){
                        	requestDeleteOk();
                        }
                    }
                } catch (Exception e) { }
            }
			public void handlerError(RequestBaseResult errorResult) {
				requestDeleteError(errorResult);
            }
		});
	}
	
	public void requestPostOk(MyCollectEntity entity){
		
	}
	
	public void requestPostError(RequestBaseResult result){
		
	}
	
	public void requestDeleteOk(){
		
	}
	
	public void requestDeleteError(RequestBaseResult result){
		
	}
	
	public void requestUpdateOk(String mDate){
		
	}
	
	public void requestUpdateError(RequestBaseResult result){
		
	}
}
