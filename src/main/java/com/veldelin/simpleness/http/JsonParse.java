/*
 * Turns server JSON responses into app objects for login, user info, school lists, course lists,
 * categories, study history, favourites, exam-paper lists and full exam papers. The login and
 * user-info methods fetch through HttpHelper themselves and report the outcome as Handler
 * messages. The other methods take a response string, and most read a "list" array inside its
 * "result" object. They handle failure in different ways: some return an empty or partly filled
 * list, some return null, and some throw to the caller. CourseTestInfoJson walks nested topic,
 * question, content, analysis and option arrays to build a TestPaper with single-choice,
 * multiple-choice and true/false groups.
 */
package com.veldelin.simpleness.http;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.veldelin.simpleness.entity.CustomerCourseInfo;
import com.veldelin.simpleness.entity.CustomerDingzhifeilei;
import com.veldelin.simpleness.entity.Dingzhifenlei;
import com.veldelin.simpleness.entity.FavoriteInfo;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.entity.Xuelijilu;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.exercise.JudgeExercisesContent;
import com.veldelin.simpleness.exercise.MultipleExercisesContent;
import com.veldelin.simpleness.exercise.SingleExercisesContent;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.utils.ConstantUtils.HandlerConstance;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds only static parsing methods and no fields, so calls share no state.
 */
public class JsonParse {

		public static void login(Context context,String strUsername,String md5Pwd,Handler mHandler){
			// The current time in milliseconds is appended to the login URL, so each request goes
			// to a different URL.
			String url = UrlHelper.loginUrl + System.currentTimeMillis();
			String result =HttpHelper.doLoginPost(context,url,strUsername,md5Pwd);
			// fastjson maps the response body onto LoginResult, and any non-null result counts as
			// success whatever fields it carries.
			LoginResult loginResult = JSONObject.parseObject(result, LoginResult.class);
			
			if(loginResult != null){
				Message msg = new Message();
				msg.obj = loginResult;
				msg.what = HandlerConstance.LOGIN_SUCCESS;
				// Success is delivered 2000 ms later with the LoginResult in obj. Failure goes out
				// at once and carries no obj.
				mHandler.sendMessageDelayed(msg,2000);
			}else{
				Message m = new Message();
				m.what = HandlerConstance.LOGIN_FAIL;
				mHandler.sendMessage(m);
			}
		}
		public static void getUserInfo(Context context,Handler mHandler){
			String result =HttpHelper.doCookieGet(context, UrlHelper.getUserInfoUrl);
			// As with login, only a null parse result is reported as GET_USERINFO_FAIL. Success
			// carries the UserInfo in obj and is sent without delay.
			UserInfo userInfo = JSONObject.parseObject(result, UserInfo.class);
			if(userInfo!=null){
				Message msg = new Message();
				msg.obj = userInfo;
				msg.what = HandlerConstance.GET_USERINFO_SUCCESS;
				mHandler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = HandlerConstance.GET_USERINFO_FAIL;
				mHandler.sendMessage(msg);
			}
		}
		
		public static List<MyNetSchoolInfo> getNetSchoolList(String json){
			List<MyNetSchoolInfo> myNetSchoolInfos = new ArrayList<MyNetSchoolInfo>();
			try {
				org.json.JSONObject jsonObject = null;
				// 只解析 isRecommend = false 时的数据
				boolean isRecommend = new org.json.JSONObject(json).optBoolean("isRecommend");
				if(isRecommend==false){
					
					// The response text is parsed a second time here. For each entry, id, logoUrl
					// and companyName are required.
					jsonObject = new org.json.JSONObject(json).optJSONObject("result");
					JSONArray jsonArray = jsonObject.optJSONArray("list");
					for(int i =0;i<jsonArray.length();i++){
						org.json.JSONObject mySchoolInfo = jsonArray.getJSONObject(i);
						MyNetSchoolInfo mySchool = new MyNetSchoolInfo();
						mySchool.setId(mySchoolInfo.getInt("id"));
						mySchool.setLogoUrl(mySchoolInfo.getString("logoUrl"));
						mySchool.setCompanyName(mySchoolInfo.getString("companyName"));
						myNetSchoolInfos.add(mySchool);
					}
					return myNetSchoolInfos;
				}
				
			} catch (Exception e) {
				// Any failure, including a missing key partway through, ends here, and the method
				// returns the schools added before the failure rather than null.
				e.printStackTrace();
			}
			return myNetSchoolInfos;
		}
		
		public static org.json.JSONObject getRegisterResult(String json){
			org.json.JSONObject jsonObject = null;
			try{
				// Returns null when the text is not valid JSON; otherwise it returns the whole
				// top-level object without checking any field.
				jsonObject = new org.json.JSONObject(json);
			}catch(JSONException e){
				e.printStackTrace();
			}
			return jsonObject;
		}
		
		/**
		 * 网课
		 * @param json
		 * @return
		 */
		public static List<CustomerCourseInfo> getCustomerCourseInfos(String  json){
			List<CustomerCourseInfo> courseInfos = new ArrayList<CustomerCourseInfo>();
			try{
				org.json.JSONObject jo = new org.json.JSONObject(json);
				// "result", its "list" and all five item fields are required. A missing one lands
				// in the catch, and the method returns null rather than a partial list.
				org.json.JSONObject info = jo.getJSONObject("result");
				JSONArray ja = info.getJSONArray("list");
				for(int i = 0 ;i<ja.length();i++){
					org.json.JSONObject item = (org.json.JSONObject) ja.opt(i);
					CustomerCourseInfo ccd = new CustomerCourseInfo();
					ccd.courseTitle = item.getString("courseTitle");
					ccd.studyProgress = item.getInt("studyProgress");
					ccd.courseType=item.getString("courseType");
					ccd.courseId = item.getInt("courseId");
					ccd.coursePhoto = item.getString("coursePhoto");
					courseInfos.add(ccd);
				}
				return courseInfos;
			}catch(JSONException e){
				e.printStackTrace();
			}
			return null;
		}
		
		public static List<Dingzhifenlei> getFenlei2(String json){
			List<Dingzhifenlei> list = new ArrayList<Dingzhifenlei>();
			try{
				org.json.JSONObject jo = new org.json.JSONObject(json);
				org.json.JSONObject info = jo.getJSONObject("result");
				JSONArray ja = info.getJSONArray("list");
				for(int i = 0 ;i<ja.length();i++){
					org.json.JSONObject item = (org.json.JSONObject) ja.opt(i);
					Dingzhifenlei df=new Dingzhifenlei();
					df.categoryId=item.getInt("categoryId");
					df.categoryName=item.getString("categoryName");
					df.hasChildren=item.getBoolean("hasChildren");
					list.add(df);
				}
				// The "全部" entry, with categoryId 0 and no children, is inserted at index 0 after
				// the loop, so the server's categories keep their order behind it. For example,
				// server ids 5 and 7 give the list 0, 5, 7.
				Dingzhifenlei df=new Dingzhifenlei();
				df.setCategoryId(0);
				df.setCategoryName("全部");
				df.setHasChildren(false);
				list.add(0, df);
				return list;
			}catch(Exception e){
				// Any exception, including a missing key, makes the method return null.
				e.printStackTrace();
			}
			return null;
		}
		public static List<CustomerDingzhifeilei> getFenlei(String json){
			List<CustomerDingzhifeilei> list = new ArrayList<CustomerDingzhifeilei>();
			try{
				org.json.JSONObject jo = new org.json.JSONObject(json);
				org.json.JSONObject info = jo.getJSONObject("result");
				JSONArray ja = info.getJSONArray("list");
				for(int i = 0 ;i<ja.length();i++){
					org.json.JSONObject item = (org.json.JSONObject) ja.opt(i);
					CustomerDingzhifeilei df=new CustomerDingzhifeilei();
					df.categoryId=item.getInt("categoryId");
					df.categoryName=item.getString("categoryName");
					df.hasChildren=item.getBoolean("hasChildren");
					// Each category starts with its own empty child list rather than null.
					ArrayList<Dingzhifenlei> dzlist = new ArrayList<Dingzhifenlei>();
					df.dingzhifenleis=dzlist;
					list.add(df);
				}
				CustomerDingzhifeilei df=new CustomerDingzhifeilei();
				df.setCategoryId(0);
				df.setCategoryName("全部");
				df.setHasChildren(false);
				// The child list is first set to null and then replaced below with an empty list,
				// so the "全部" entry ends like the others. It is placed first, as in getFenlei2.
				df.setDingzhifenleis(null);
				ArrayList<Dingzhifenlei> dzlist = new ArrayList<Dingzhifenlei>();
				df.setDingzhifenleis(dzlist);
				list.add(0, df);
				return list;
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}
		
		/**
		 * 学习记录
		 * @param json
		 * @return
		 */
		public static List<Xuelijilu> getStudyHistory(String  json)throws Exception{
			try {
				
				List<Xuelijilu> list = new ArrayList<Xuelijilu>();
				org.json.JSONObject jo = new org.json.JSONObject(json);//返回json串
				org.json.JSONObject info = jo.getJSONObject("result");//获得result的值
				JSONArray ja = info.getJSONArray("list");//获得list的值
				for(int i = 0 ;i<ja.length();i++){
					org.json.JSONObject item = (org.json.JSONObject) ja.opt(i);
					Xuelijilu cc = new Xuelijilu();
					// All five fields are required and all are read as strings, including endTime
					// and studyTimeLength.
					cc.title = item.getString("title");
					cc.coursetype = item.getString("courseType");
					cc.itemid = item.getString("itemId");
					cc.endtime = item.getString("endTime");
					cc.studylength = item.getString("studyTimeLength");
					list.add(cc);
				}
				return list;
			} catch (JSONException e) {
				// The JSONException is rethrown unchanged, so a malformed response or a missing
				// key reaches the caller instead of yielding an empty list.
				throw e;
			}
		}
		public static ArrayList<FavoriteInfo> FavoriteInfoJson(String json) throws Exception  {
			// Nothing is caught here: a missing "result", "list" or required item field throws to
			// the caller.
			org.json.JSONObject jo = new org.json.JSONObject(json);
			org.json.JSONObject info = jo.getJSONObject("result");
			JSONArray ja = info.getJSONArray("list");		
			ArrayList<FavoriteInfo> favoriteInfos =  new ArrayList<FavoriteInfo>();
			for(int i = 0 ;i<ja.length();i++){
				org.json.JSONObject item = (org.json.JSONObject) ja.opt(i);
				FavoriteInfo fi = new FavoriteInfo();
		 		fi.organizationName = item.getString("organizationName");
		 		fi.courseName = item.getString("courseName");
		 		fi.providerName = item.getString("providerName");
		 		fi.courseDescription = item.getString("courseDescription");
		 		fi.coursePhoto = item.getString("coursePhoto");
		 		fi.courseId = item.getInt("courseId");
		 		fi.courseType = item.getString("courseType");
		 		System.out.println("courseType"+fi.courseType);
		 		fi.id=item.getInt("id");
		 		// coursePrice and courseContentCount are optional. When the key is absent,
		 		// optDouble yields NaN and optInt yields 0.
		 		fi.coursePrice=item.optDouble("coursePrice");
		 		fi.courseContentCount=item.optInt("courseContentCount");
		 		favoriteInfos.add(fi);
			}
			return favoriteInfos;

		}
		
		/**
		 * 获取我的网课信息
		 * @param json
		 * @return
		 */
		public static List<Myclass> MyclassInfo(String json){
			List<Myclass> myclassList = new ArrayList<Myclass>();
			try {
				org.json.JSONObject jsonObject = new org.json.JSONObject(json);
				org.json.JSONObject result = jsonObject.getJSONObject("result");
				JSONArray jsonArray = result.getJSONArray("list");
				for(int i =0;i<jsonArray.length();i++){
					org.json.JSONObject obj = (org.json.JSONObject) jsonArray.opt(i);
					Myclass myclass = new Myclass();
					// Every field is read with opt methods, so missing keys become 0, an empty
					// string or NaN instead of failing. studyProgress is kept as a string here.
					// Only a missing "result" or "list" throws, and then the list built so far is
					// returned.
					myclass.courseId=obj.optInt("courseId");
					myclass.courseTitle=obj.optString("courseTitle");
					myclass.coursePhotoUrl=obj.optString("coursePhotoUrl");
					myclass.courseContentCount=obj.optInt("courseContentCount");
					myclass.watchCourseContentCount=obj.optInt("watchCourseContentCount");
					myclass.coursePrice=obj.optDouble("coursePrice");
					myclass.courseSnapshotInfoId=obj.optInt("courseSnapshotInfoId");
					myclass.studyProgress = obj.optString("studyProgress");
					myclassList.add(myclass);
				}
				return myclassList;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return myclassList;
		}
		
		
		/*-----------------------------------------练习题解析-----------------------------------------*/
		
		/*-----------------------------------获取一个课程的多份测试卷的列表-----------------------------------*/
		/**
		 * 获取一个课程的多份测试卷的列表
		 * @param json
		 * @return 
		 */
		public static LinkedList<ExercisesName> getExerciseInfos(String json){
			
			LinkedList<ExercisesName> exerciseInfoList = new LinkedList<ExercisesName>();
			
			try {
				org.json.JSONObject jsonObject = new org.json.JSONObject(json);
				// optJSONObject returns null when "result" is absent, and the next line then
				// throws a NullPointerException. The broad catch handles it, and the method
				// returns the list built so far, which is empty in that case.
				org.json.JSONObject result = jsonObject.optJSONObject("result");
				JSONArray jsonArray = result.getJSONArray("list");
				for(int i =0;i<jsonArray.length();i++){
					org.json.JSONObject obj = (org.json.JSONObject) jsonArray.opt(i);
					ExercisesName exerciseInfo = new ExercisesName();
					// The numeric examPaperId is stored as its decimal string, and a missing id
					// becomes "0".
					exerciseInfo.setPaperid(String.valueOf(obj.optInt("examPaperId")));
					exerciseInfo.setPapername(obj.optString("examPaperName"));
				
					exerciseInfoList.add(exerciseInfo);
				}
				return exerciseInfoList;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return exerciseInfoList;
		}
		
		
		/*---------------------------------- 解析一份试卷的内容------------------------*/
		
		public static TestPaper CourseTestInfoJson(String  json) throws Exception{
			// Nothing is caught at this level. A missing "result", "id", "topicQuestions", topic
			// "type" or topic "name" throws to the caller.
			org.json.JSONObject jo = new org.json.JSONObject(json);//返回json串
			org.json.JSONObject result = jo.getJSONObject("result");//获得result的值
			if(result == null){
				return null;
			}
			String resultId = result.getString("id");//试卷
			org.json.JSONObject topicQuestions = result.getJSONObject("topicQuestions");//题型
			JSONArray topicListJsonArray = topicQuestions.getJSONArray("list");//题型列表
			
			TestPaper testPaper = new TestPaper();//试卷对象
			testPaper.setResultId(resultId);
			
			// The three group objects and their question lists are created once per paper, not
			// once per topic. Two topics of the same type therefore feed one shared list, and the
			// group ends up with the name of the later topic.
			SingleExercisesContent singleExercisesContent = new SingleExercisesContent();//单选题对象
			MultipleExercisesContent multipleExercisesContent = new MultipleExercisesContent();//多选题对象
			JudgeExercisesContent judgeExercisesContent = new JudgeExercisesContent();//判断题对象
			
			
			LinkedList<ExercisesContent> singleExercisesContentlist = new LinkedList<ExercisesContent>();//单选题的集合
			LinkedList<ExercisesContent> multipleExercisesContentlist = new LinkedList<ExercisesContent>();//多选题的集合
			LinkedList<ExercisesContent> judgeExercisesContentlist = new LinkedList<ExercisesContent>();//判断题的集合
			
			
			//遍历 获取里面不同的试题
			for(int i=0;i<topicListJsonArray.length();i++){
				System.out.println("-------------------->"+i);
				
				org.json.JSONObject tiXing = topicListJsonArray.getJSONObject(i);//一个题型
				String type = tiXing.getString("type");//1:单选 2:多选 3:判断 所有题型
				System.out.println("asdasdasdasd======"+type);
				// Topics whose type is not "1", "2" or "3" are skipped entirely and add no group
				// to the paper.
				boolean isChoice = type.equals("1")||type.equals("2")||type.equals("3");
				if(isChoice){
					String tiXingName = tiXing.getString("name");//题型名称
					 
					org.json.JSONObject questionList = tiXing.getJSONObject("questionList");//获取试题
					JSONArray questionListArray = questionList.getJSONArray("list");//所有试题数组
					
					//遍历题型中的题目
					for(int j = 0;j<questionListArray.length();j++){
						//每一道题
						
						 Boolean flag = true;//每一题循环开始前flag重新设置为true
						
						 StringBuffer sbQuestionContent = new StringBuffer();//每题的内容
						 
						 StringBuffer sbAnalysisContent = new StringBuffer();//每一题的解析
						
						 
						 ExercisesContent exerciseContent = new ExercisesContent();//每一题
						 
						 org.json.JSONObject ti = questionListArray.getJSONObject(j);
						 
						 String score = ti.getString("score");//分数
						 
						 System.out.println("------------"+ti.getString("audioName"));
						 // A question whose audioName is anything other than the literal text
						 // "null" is marked to be dropped. Its content is still parsed, but it is
						 // not stored at the end.
						 if(!(ti.getString("audioName") == null)&&!(ti.getString("audioName").equals("null"))){
							 flag = false;
							 System.out.println("asdasdasdasdasd");
						 }
						 org.json.JSONObject questionContentList = ti.getJSONObject("content");//每题中的试题内容
						 
						 JSONArray questionContentArray = questionContentList.getJSONArray("list");//每题中的试题内容数组
						 
						 //遍历每题
						 for(int tiGanContent=0;tiGanContent<questionContentArray.length();tiGanContent++){
							 // Text segments of the stem are joined with newlines, and the last
							 // segment gets none. For example, segments "a", "b" and "c" give
							 // "a\nb\nc".
							 org.json.JSONObject questionContentObject = questionContentArray.getJSONObject(tiGanContent);//题干的一段内容
							 String questionType = questionContentObject.getString("type");
							 if(questionType.equals("text")){
								 String tiGan = questionContentObject.getString("content");//题干
								 if((questionContentArray.length()-1)==tiGanContent){//最后一段不加换行
									
									 sbQuestionContent.append(tiGan);
								 }else{
									 
									 if(questionContentArray.length() == 1){
										 sbQuestionContent.append(tiGan);
									 }
									 
									 sbQuestionContent.append(tiGan+"\n");
								 }
								 
							 }else{
								 // A segment of any type other than "text" marks the question to
								 // be dropped. The continue only moves to the next segment, so the
								 // rest of the stem is still read.
								 flag = false;
								 continue;
							 }
						 }
						 
						 
						 
						 org.json.JSONObject analysis; //解析
						 try {
							 analysis = ti.getJSONObject("analysis");
							 
						 } catch (Exception e) {
							 //题中如果没有解析，跳过该题
							Boolean.valueOf(false);
							
							// A question without an "analysis" object is skipped at once, before
							// its answers are read, so it never reaches any list.
							continue;
							
						}
						
						 if(analysis == null){
							 //题中如果没有解析，跳过该题
							 Boolean.valueOf(false);
							 continue;
						 }
						
						 
						 // The analysis list is required; a missing one throws out of the whole
						 // method instead of skipping the question.
						 JSONArray analysisArray = analysis.getJSONArray("list");//解析类型、内容数组

						 if(analysisArray == null||analysisArray.length()==0){
							 // An empty analysis list leaves a single space as the analysis text
							 // rather than an empty string.
							 sbAnalysisContent.append(" ");//没有内容时用空格
						 }else{
							//遍历
							for(int jieXiContent=0;jieXiContent<analysisArray.length();jieXiContent++){
								org.json.JSONObject analysisContent = analysisArray.getJSONObject(jieXiContent);//解析的一段内容
								String analysistype = analysisContent.getString("type");//类型
								
								if(analysistype.equals("text")){//与题干的写法一样
									String content = analysisContent.getString("content");//解析
									
									 // Analysis segments are joined with the same newline rule as
									 // the stem.
									 if((analysisArray.length()-1)==jieXiContent){//最后一段不加换行
										 sbAnalysisContent.append(content);
									 }else{
										 
										 if(analysisArray.length() == 1){
											 sbAnalysisContent.append(content);
										 }
										 
										 sbAnalysisContent.append(content+"\n");
									 }
									 
								}else{
									// A non-text analysis segment marks the question to be
									// dropped, and the loop goes on with the remaining segments.
									flag = false;
									continue;
								}
								
							}
						 }

						 // answerSlotList and its list are required; a missing one throws out of
						 // the whole method.
						 org.json.JSONObject answerSlotList = ti.getJSONObject("answerSlotList");//答案数组
						 JSONArray answerSlotListArray = answerSlotList.getJSONArray("list");
						
						
						 
					 	String objectiveAnswer = null;//答案
						
						LinkedHashMap<String, String> map = null;//所有的选项
						
						//答案列表解析
						if(answerSlotListArray == null||answerSlotListArray.length()==0){
							
							// With no answer slots the question is skipped at once.
							flag = false;
							
							continue;
						}else{
							System.out.println("_________~~~~"+sbQuestionContent);
							System.out.println("_________~~~~"+answerSlotListArray);
							
							// Only the first answer slot is used. Its objectiveAnswer becomes the
							// question's answer string, and its optionList supplies the choices.
							org.json.JSONObject answerListItem = answerSlotListArray.getJSONObject(0);	
							
							objectiveAnswer = answerListItem.getString("objectiveAnswer");//答案
							
							
							
							//以选项的rank为键、选项内容为值生成键值对
							org.json.JSONObject optionList = answerListItem.getJSONObject("optionList");//option列表
						
							JSONArray optionListArray = optionList.getJSONArray("list");//Option列表

							
							// The LinkedHashMap keeps options in the order the server lists them,
							// keyed by rank.
							map = new LinkedHashMap<String, String>();
							
							
							if(optionListArray == null||optionListArray.length()==0){
								// A question with no options is skipped at once.
								flag = false;
								continue;
							}else {
								int optionListArrayLength = optionListArray.length();
								for(int optionListItem = 0;optionListItem<optionListArrayLength;optionListItem++){
									org.json.JSONObject optionItemContent = optionListArray.getJSONObject(optionListItem);
									
									org.json.JSONObject optionContent = optionItemContent.getJSONObject("content");//option答案的内容
									
									// rank is read as a string key, so two options with the same
									// rank leave only the later one's text in the map.
									String rank = optionItemContent.getString("rank");//排序
									
									
									JSONArray contentArray = optionContent.getJSONArray("list");//option下面的Content列表
									
									StringBuffer optionlistItemContent = new StringBuffer();
									
									//遍历结果
									for(int optionContentItem = 0;optionContentItem<contentArray.length();optionContentItem++){
										
										org.json.JSONObject contentArrayItem = contentArray.getJSONObject(optionContentItem);
										
										String optionContentType = contentArrayItem.getString("type");
										if(optionContentType.equals("text")){
											String strOption = contentArrayItem.getString("content");//选项
											
											 if((contentArray.length()-1)==optionContentItem){//最后一段不加换行
												 optionlistItemContent.append(strOption);
											 }else{
												 
												 if(contentArray.length() == 1){
													 optionlistItemContent.append(strOption);
												 }
												 
												 optionlistItemContent.append(strOption+"\n");
											 }
											
											
											optionlistItemContent.toString();
											// The map entry is rewritten after each text segment,
											// so it ends up holding the whole joined option text.
											// For segments "A" and "B" it holds "A\n" and then
											// "A\nB".
											map.put(rank, optionlistItemContent.toString());
											
											System.out.println("_______________________"+optionlistItemContent.toString());
										}else{
											
											// A non-text option segment marks the question to be
											// dropped, but later segments of the same option are
											// still added.
											flag=false;
											continue;
										}
									}
									
									
								}
							}
						}
						// Only questions whose flag stayed true are stored. The fields set are the
						// same for every type; only the target list differs.
						if(flag){
							if(type.equals("1")){
								exerciseContent.setScore(score);
								exerciseContent.setQuestionContent(sbQuestionContent.toString());//题干
								exerciseContent.setAnalysis(sbAnalysisContent.toString());//解析内容
								exerciseContent.setOptionContent(map);
								exerciseContent.setAnswer(objectiveAnswer);
								singleExercisesContentlist.add(exerciseContent);
							}else if(type.equals("2")){
								exerciseContent.setScore(score);
								exerciseContent.setQuestionContent(sbQuestionContent.toString());//题干
								exerciseContent.setAnalysis(sbAnalysisContent.toString());//解析内容
								exerciseContent.setOptionContent(map);
								exerciseContent.setAnswer(objectiveAnswer);
								multipleExercisesContentlist.add(exerciseContent);
							}else if(type.equals("3")){
								exerciseContent.setScore(score);
								exerciseContent.setQuestionContent(sbQuestionContent.toString());//题干
								exerciseContent.setAnalysis(sbAnalysisContent.toString());//解析内容
								exerciseContent.setOptionContent(map);
								exerciseContent.setAnswer(objectiveAnswer);
								judgeExercisesContentlist.add(exerciseContent);
							}
						}
					}
					
					//生成不同的题型
					if(type.equals("1")){
						singleExercisesContent.setExercisesContentList(singleExercisesContentlist);
						singleExercisesContent.setName(tiXingName);
						testPaper.setSingleList(singleExercisesContent);
					}else if(type.equals("2")){
						multipleExercisesContent.setExercisesContentList(multipleExercisesContentlist);
						multipleExercisesContent.setName(tiXingName);
						testPaper.setMultipleList(multipleExercisesContent);
					}else if(type.equals("3")){
						judgeExercisesContent.setExercisesContentList(judgeExercisesContentlist);
						judgeExercisesContent.setName(tiXingName);
						testPaper.setJudgeList(judgeExercisesContent);
					}
				}
			}
			// The paper carries the "id" from "result" and whichever of the three groups had a
			// matching topic.
			return testPaper;
			
		}
	}
