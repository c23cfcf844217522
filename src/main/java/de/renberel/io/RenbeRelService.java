/*
 * Declares the HTTP API as a Retrofit interface: a RestAdapter turns each annotated method into a
 * request whose path comes from its GET or POST annotation, relative to the adapter's base URL.
 * Methods that return a response type run synchronously on the calling thread and throw
 * RetrofitError on failure, so they must stay off the Android main thread. Every void method takes
 * a Callback as its last parameter and runs asynchronously, reporting through success or failure.
 * @Query and @QueryMap values go into the URL, @Field and @FieldMap values into a form-encoded
 * POST body, and @Path values into the braces of the path.
 */
package de.renberel.io;

import de.renberel.io.model.AppDealsResponse;
import de.renberel.io.model.AppsCategoriesResponse;
import de.renberel.io.model.AppsResponse;
import de.renberel.io.model.AppsTopResponse;
import de.renberel.io.model.BlogCategoriesResponse;
import de.renberel.io.model.BlogEntryResponse;
import de.renberel.io.model.BlogSearchResponse;
import de.renberel.io.model.BlogTeasersResponse;
import de.renberel.io.model.Comment;
import de.renberel.io.model.CommentsBlogEntryResponse;
import de.renberel.io.model.ContentResponse;
import de.renberel.io.model.CreateThreadResponse;
import de.renberel.io.model.FavoriteAppsResponse;
import de.renberel.io.model.ForumCategoriesResponse;
import de.renberel.io.model.ForumPostPreviewResponse;
import de.renberel.io.model.ForumPostsThreadResponse;
import de.renberel.io.model.ForumSearchResponse;
import de.renberel.io.model.ForumThread;
import de.renberel.io.model.ForumThreadSetFlagResponse;
import de.renberel.io.model.ForumThreadsResponse;
import de.renberel.io.model.GenericTeasersResponse;
import de.renberel.io.model.HomepageResponse;
import de.renberel.io.model.NotificationsResponse;
import de.renberel.io.model.Response;
import de.renberel.io.model.SubscribedTeasersResponse;
import de.renberel.io.model.SurveyResponse;
import de.renberel.io.model.TestReportResponse;
import de.renberel.io.model.TestReportsTeasersResponse;
import de.renberel.io.model.ValidateUserResponse;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface RenbeRelService {

	/**
	 * The fixed obn=1 is part of the path string, so every call sends the same URL with no extra
	 * parameters.
	 */
	@GET("/app-gar?obn=1")
	public NotificationsResponse getNotifications();

	@FormUrlEncoded
	@POST("/app-gar")
	public AppsTopResponse getTopApps(@Field("screen") String languageCode, @Field("selcur") String selcur,
			@Field("ma") int onlyMissingApps, @Field("lsd") long lastSync, @Field("vc") long versionCode,
			@Field("pn") String releaseType, @Field("obn") boolean refreshNotifications,
			@Field("iapns") String packageNames);

	@GET("/app-favs")
	public void getFavoriteApps(@Query("screen") String languageCode, @Query("rhpa") boolean rhpa,
			Callback<FavoriteAppsResponse> callback);

	@GET("/app-gal?ma=1")
	public void getAppsByCategory(@Query("screen") String languageCode, @Query("selcur") String selcur,
			@Query("ctype") int categoryType, @Query("cid") String countryIdOrCategory, @Query("so") String os,
			@Query("fr") long lastFr, @Query("mr") int mr, Callback<AppsResponse> callback);

	@GET("/app-gcl?ma=1")
	public AppsCategoriesResponse getAppCategories();

	@GET("/app-hp")
	public HomepageResponse getHomePage();

	@GET("/blog-gcl")
	public BlogCategoriesResponse getBlogCategories();

	/**
	 * Uses the same fr and mr paging pair as getAppsByCategory, plus the search text st, which
	 * Retrofit URL-encodes so spaces or ampersands in input don't split the query.
	 */
	@GET("/app-sa?ma=1")
	public void getSearchApps(@Query("screen") String languageCode, @Query("selcur") String selcur,
			@Query("oid") String oid, @Query("st") String searchText, @Query("so") String os, @Query("fr") long lastFr,
			@Query("mr") int mr, Callback<AppsResponse> callback);

	@GET("/blog-search")
	public void getSearchArticles(@Query("st") String searchText, Callback<BlogSearchResponse> callback);

	/**
	 * Three methods share /blog-teasers and differ only in which of since, p and cat they send.
	 */
	@GET("/blog-teasers")
	public BlogTeasersResponse getRecentArticlesTeasers(@Query("since") long since, @Query("p") int pageNumber);

	@GET("/blog-teasers")
	public BlogTeasersResponse getCategoryArticlesTeasers(@Query("since") long since, @Query("p") int pageNumber,
			@Query("cat") String category);

	@GET("/blog/{mBlogEntryId}?html=1&ra=1&newApp=1&noComments=1&includeGalleries=1&includeSurveys=1&includeAppPromo=true")
	public void getArticle(@Path("mBlogEntryId") int mBlogEntryId, Callback<BlogEntryResponse> callback);

	/**
	 * Puts the fixed id 0 in the path and picks the entry through the urlTitle query instead.
	 */
	@GET("/blog/0?html=1")
	public void getBlogEntryByTitle(@Query("urlTitle") String urlTitle, Callback<BlogEntryResponse> callback);

	@GET("/blog-teasers")
	public BlogTeasersResponse getMostDiscussedArticlesTeasers(@Query("since") long since);

	@GET("/tests2/{mArticleId}?html=1&noComments=1&includeGalleries=1")
	public void getTestReport(@Path("mArticleId") int mArticleId, @Query("since") long since,
			Callback<TestReportResponse> callback);

	@GET("/tests-teasers")
	public TestReportsTeasersResponse getTestsTeasers(@Query("since") long since, @Query("p") int pageNumber,
			@Query("max") int max, @Query("type") String type);

	@GET("/app-gab")
	public AppDealsResponse getAppDeals(@Query("screen") String languageCode, @Query("selcur") String selcur);

	@GET("/article-teasers?sub=1")
	public void getTeasersSubscribed(@Query("screen") String languageCode, @Query("first") long first,
			@Query("max") int max, @Query("since") long since, Callback<SubscribedTeasersResponse> callback);

	@GET("/article-teasers")
	public GenericTeasersResponse getGenericTeasers(@Query("screen") String languageCode, @Query("first") long first,
			@Query("max") int max, @Query("since") long since, @Query("iar") int iar, @Query("ihr") int ihr,
			@Query("in") int in);

	@GET("/get-article-comments")
	public void getArticleComments(@Query("aid") long articleId, @Query("at") String articleType,
			@Query("since") long since, Callback<CommentsBlogEntryResponse> callback);

	/**
	 * addComment and editComment send the same GET to the same endpoint, so the two requests
	 * differ only in the entries of the caller's map, each of which becomes one query parameter.
	 */
	@GET("/add-article-comment")
	public void addComment(@QueryMap Map<String, String> params, Callback<Comment> callback);

	@GET("/add-article-comment")
	public void editComment(@QueryMap Map<String, String> params, Callback<Comment> callback);

	@FormUrlEncoded
	@POST("/report-article-comment")
	public void reportComment(@Field("cid") long commentId, @Field("commentText") String commentText,
			@Field("reason") String reason, @Field("aid") int articleId, @Field("at") String articleType,
			Callback<Response> callback);

	@GET("/vote-on-article-comment")
	public void voteComment(@QueryMap Map<String, String> params, Callback<Response> callback);

	/**
	 * authenticateUser and validateUser build the same parameterless GET, differing only in name.
	 */
	@GET("/validate-user")
	public void authenticateUser(Callback<ValidateUserResponse> callback);

	@GET("/validate-user")
	public void validateUser(Callback<ValidateUserResponse> callback);

	/**
	 * getSurvey and voteSurvey share /quick-survey; voteSurvey adds only the vote parameter.
	 */
	@GET("/quick-survey")
	public void getSurvey(@Query("id") long surveyId, Callback<SurveyResponse> callback);

	@GET("/quick-survey")
	public void voteSurvey(@Query("id") long surveyId, @Query("vote") String vote, Callback<SurveyResponse> callback);

	@GET("/content")
	public void getRenbeRelContentResource(@Query("url") String url, Callback<ContentResponse> callback);

	/**
	 * The email, password and name travel in the form body rather than the URL; Callback<Object>
	 * leaves the body's type to the converter.
	 */
	@FormUrlEncoded
	@POST("/register-user")
	public void registerUser(@Field("e") String email, @Field("p") String password, @Field("n") String name,
			Callback<Object> callback);

	@FormUrlEncoded
	@POST("/subscribe-to-article-comments")
	public void subscribeToArticle(@FieldMap Map<String, String> params, Callback<Response> callback);

	@GET("/forum-categories")
	public ForumCategoriesResponse getForumCategories(@Query("since") long since);

	/**
	 * threadsCategory fills the path while the map supplies every other query parameter, appended
	 * in the map's iteration order.
	 */
	@GET("/forum-threads/{threadsCategory}")
	public void getThreadsForum(@Path("threadsCategory") int threadsCategory, @QueryMap Map<String, String> params,
			Callback<ForumThreadsResponse> callback);

	@GET("/forum-threads-ma")
	public void getMostActiveThreadsForum(@QueryMap Map<String, String> params,
			Callback<ForumThreadsResponse> callback);

	@GET("/forum-post-preview")
	public void postPreviewThreadForum(@QueryMap Map<String, String> params,
			Callback<ForumPostPreviewResponse> callback);

	@GET("/forum-post")
	public void postThreadForum(@QueryMap Map<String, String> params, Callback<CreateThreadResponse> callback);

	@GET("/forum-posts/{threadsCategory}")
	public void getPostsThread(@Path("threadsCategory") int threadsCategory, @QueryMap Map<String, String> params,
			Callback<ForumPostsThreadResponse> callback);

	@GET("/forum-set-thread-flag")
	public void setFlagThread(@QueryMap Map<String, String> params, Callback<ForumThreadSetFlagResponse> callback);

	@GET("/forum-delete-post")
	public void deletePostThread(@QueryMap Map<String, String> params, Callback<Response> callback);

	@GET("/forum-search")
	public void getSearchThreads(@Query("st") String query, @Query("fr") long lastFr, @Query("mr") int mr,
			Callback<ForumSearchResponse> callback);

	@GET("/forum-set-all-posts-read")
	public void postAllThreadsAsRead(Callback<Response> callback);

	@GET("/forum-move-thread")
	public void moveThread(@QueryMap Map<String, String> params, Callback<Response> callback);

	/**
	 * Both ids are sent as the query parameters ti and pi, and the callback receives a ForumThread
	 * directly.
	 */
	@GET("/forum-gft")
	public void getForumThread(@Query("ti") long threadId, @Query("pi") long postId, Callback<ForumThread> callback);

}
