package com.oracle.pgbu.teammember.rest.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.oracle.pgbu.teammember.TeamMemberApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An implementation of the
 * {@link java.net.CookieStore CookieStore} interface that persists cookies.
 *
 */
public class FileCookieStore implements CookieStore {
    /**
     * String used when creating the persistent cookie cache file
     */
    private static final String FILENAME = "FileCookieStore.cookie";

    /**
     * The tag for this class
     */
    private static final String TAG = "FileCookieStore";

    /**
     * The cookie cache
     */
    private Map<URI,List<HttpCookie>> cookies = new ConcurrentHashMap<URI,List<HttpCookie>>();

    /**
     * Used as a substite value for null URIs
     */
    private static URI NULL_URI;


    static
    {
        try
        {
            NULL_URI = new URI("NULL_URI");

        }
        catch(final URISyntaxException e)
        {
            // This should never happen
        }
    }

    /**
     * The shared prefs file that stores the cookies
     */
    private final SharedPreferences spePreferences;


    /**
     * Creates a new instance of this class. This object only returns
     * cookies that have not expired.
     */
    public FileCookieStore()
    {
        final Context context = TeamMemberApplication.getAppContext();
        spePreferences = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);

        // Load the persisted cookies if the cookie file exists
        final File testFileStreamPath = context.getFileStreamPath(FILENAME);
        final boolean exists = testFileStreamPath.exists();
        if(exists || !spePreferences.getAll().isEmpty())
        {
            loadCookies(context);
        }
    }



    /**
     * Consolidates all cached cookies into a single list.
     * @param aCookies   the cached cookie lists
     * @return the consolidated cookie list
     */
    private List<HttpCookie> consolidateCookieList(final Collection<List<HttpCookie>> aCookies)
    {
        List<HttpCookie> consolidatedCookies;
        if((aCookies != null)
            && !aCookies.isEmpty())
        {
            consolidatedCookies = new LinkedList<HttpCookie>();

            for(final List<HttpCookie> currCookieList : aCookies)
            {
                consolidatedCookies.addAll(currCookieList);
            }
        }
        else
        {
            consolidatedCookies = Collections.emptyList();
        }

        return consolidatedCookies;
    }

    /**
     * Returns the valid cookies contained in a
     * {@code List}
     *
     * @param consolidatedCookies the consolidated list,from both cache and persistence, of
     *                            cookies
     * @return the valid cookies
     */
    private List<HttpCookie> getValidCookies(final List<HttpCookie> consolidatedCookies)
    {
        List<HttpCookie> validCookies;
        if((consolidatedCookies != null)
            && !consolidatedCookies.isEmpty())
        {
            // We need to get rid of any cookies that have expired
            validCookies = new LinkedList<HttpCookie>();
            for (final HttpCookie currCookie : consolidatedCookies)
            {
                if (!currCookie.hasExpired())
                {
                    validCookies.add(currCookie);
                }
            }
        }
        else
        {
            validCookies = Collections.emptyList();
        }

        return validCookies;
    }


    /**
     * Loads the cookies from persistence.
     * @param aContext  the context
     */
    private void loadCookies(final Context aContext) {
        // Read from shared prefs
        Map<String,Set<String>> cookieMap = (Map<String, Set<String>>)spePreferences.getAll();
        if((cookieMap != null) && !cookieMap.isEmpty())
        {
            Set<String> uriStringSet = new HashSet<>(cookieMap.keySet());
            Set<URI> uriURISet = new HashSet<>();
            for(final String currURI : uriStringSet)
            {
                URI convURI = URI.create(currURI);
                uriURISet.add(convURI);
            }

            for(final URI currURI : uriURISet)
            {
                URL url;
                try
                {
                    url = currURI.toURL();

                }
                catch(final MalformedURLException e)
                {
                    url = null;
                }
                Set<String> cookiesForThisURI = cookieMap.get(currURI.toString());
                List<String> cookieStringList = new ArrayList<>(cookiesForThisURI);
                if(!cookieStringList.isEmpty())
                {
                    List<HttpCookie> cookies2Add = new ArrayList<>(cookieStringList.size());
                    for(final String cookieString : cookieStringList)
                    {
                        List<HttpCookie> currCookies = HttpCookie.parse(cookieString);

                        // Need to set the domain and path for this cookie
                        for(HttpCookie currCookie : currCookies)
                        {
                            currCookie.setDomain(url.getHost());
                            currCookie.setPath("/");
                        }

                        List<HttpCookie> aValidCookies = getValidCookies(currCookies);
                        cookies2Add.addAll(aValidCookies);
                    }

                    if(cookies.get(currURI) == null)
                    {
                        cookies.put(currURI, cookies2Add);
                    }
                    else
                    {
                        // Add the individual cookies
                        List<HttpCookie> prevCookies = cookies.get(currURI);
                        List<HttpCookie> aValidCookies = getValidCookies(cookies2Add);
                        prevCookies.addAll(aValidCookies);
                        cookies.put(currURI, prevCookies);
                    }
                }
            }
        }

        if(TeamMemberApplication.isDebugEnabled() && !cookies.isEmpty())
        {
            printCachedCookies();
        }
    }


    /**
     * Prints all cached cookies
     */
    private void printCachedCookies() {
        for(final URI uri : cookies.keySet())
        {
            for(final HttpCookie currCookie : cookies.get(uri))
            {
                printCookieDetails(uri, currCookie);
            }
        }
    }


    /**
     * Prints the cookie details
     * @param aURI      the URI associated with the cookie
     * @param aCookie   the cookie to print
     */
    private void printCookieDetails(final URI aURI, final HttpCookie aCookie) {
        StringBuilder debugMessage = null;

        if(TeamMemberApplication.isDebugEnabled())
        {
            debugMessage = new StringBuilder();
            debugMessage.append("Cookie URI: ").append(aURI.toString()).append("\n");
            debugMessage.append("Cookie String: ").append(aCookie.toString()).append("\n");
            debugMessage.append("Cookie Hashcode: ").append(aCookie.hashCode()).append("\n");
            debugMessage.append("Cookie Name: ").append(aCookie.getName()).append("\n");
            debugMessage.append("Cookie Value: ").append(aCookie.getValue()).append("\n");
            debugMessage.append("Cookie Comment: ").append(aCookie.getComment()).append("\n");
            debugMessage.append("Cookie Comment URL: ").append(aCookie.getCommentURL()).append("\n");
            debugMessage.append("Cookie Domain: ").append(aCookie.getDomain()).append("\n");
            debugMessage.append("Cookie MaxAge: ").append(aCookie.getMaxAge()).append("\n");
            debugMessage.append("Cookie Path: ").append(aCookie.getPath()).append("\n");
            debugMessage.append("Cookie Port List: ").append(aCookie.getPortlist()).append("\n");
            debugMessage.append("Cookie Secure: ").append(aCookie.getSecure()).append("\n");
            debugMessage.append("Cookie Version: ").append(aCookie.getVersion()).append("\n");
        }

    }




    /**
     * Stores the cookies to persistent storage. This is invoked whenever
     * cookies are removed.
     */
    private void storeCookies()
    {
        if(cookies != null)
        {
            TreeMap<URI, List<String>> serializedCookies = new TreeMap<URI, List<String>>();

            Set<URI> cookieMapKeys = cookies.keySet();
            for(final URI currURI : cookieMapKeys)
            {
                final List<HttpCookie> cookieListForURI = getValidCookies(cookies.get(currURI));
                if(!cookieListForURI.isEmpty())
                {
                    List<String> currCookieValues = new ArrayList<String>(cookieListForURI.size());
                    for(final HttpCookie currCookie : cookieListForURI)
                    {
                        currCookieValues.add(currCookie.toString());
                    }
                    serializedCookies.put(currURI, currCookieValues);
                }
            }


            // Write the remaining cookies to shared prefs
            SharedPreferences.Editor cookiePrefsEditor = spePreferences.edit();
            cookiePrefsEditor.clear();
            for(final Map.Entry<URI, List<String>> entry : serializedCookies.entrySet())
            {
                cookiePrefsEditor.putStringSet(entry.getKey().toString(), new HashSet<String>(entry.getValue()));
            }
            cookiePrefsEditor.commit();

            final Context context = TeamMemberApplication.getAppContext();
            synchronized(this)
            {
                ObjectOutputStream out = null;
                try
                {
                    out = new ObjectOutputStream(context.openFileOutput(FILENAME, Context.MODE_PRIVATE));
                    out.writeObject(serializedCookies);
                }
                catch(final FileNotFoundException e)
                {

                }
                catch (IOException ignored)
                {
                    // Ignored
                }
                finally
                {
                    try
                    {
                        if(out != null)
                            out.close();

                    }
                    catch(final IOException e)
                    {
                    }
                }


            }

        }
    }

    /**
     * Adds a cookie, typically received with an HTTP Response to cache
     * @param uri   the URI associated with this cookie
     * @param cookie    a cookie that arrived with an HTTP response from a server
     *
     */
    @Override
    public synchronized void add(final URI uri, final HttpCookie cookie) {
        if(cookie != null)
        {
            if(TeamMemberApplication.isDebugEnabled())
            {
                new StringBuilder().append("Number of URIs for which cookies are cached : ").append(cookies.size());
                printCachedCookies();
            }

            List<HttpCookie> currCookies = null;
            //Retrieve previous cookies if any for the URI
            currCookies = cookies.get(uri);

            if (currCookies == null)
            {
                currCookies = new LinkedList<HttpCookie>();
            }
            else
            {
                currCookies = new LinkedList<HttpCookie>(currCookies);
            }

            if(TeamMemberApplication.isDebugEnabled())
            {
                printCookieDetails(uri, cookie);
            }
            currCookies.remove(cookie);
            currCookies.add(cookie);

            cookies.put((uri == null ? FileCookieStore.NULL_URI : uri), currCookies);

            // Write cookies to shared prefs
            SharedPreferences.Editor cookiePrefsEditor = spePreferences.edit();
            Set<String> cookieSet = new HashSet<>();
            for (final HttpCookie currCookie : currCookies)
            {
                cookieSet.add(currCookie.toString());
            }
            cookiePrefsEditor.putStringSet(uri.toString(), cookieSet);
            cookiePrefsEditor.commit();

        }
    }

    /**
     * Attempts to retrieve the valid cookies for the specified URI from the cache: those cached for a URI of the
     * same host and those whose domain matches the host (the CookieManager then matches their paths)
     * @param uri   the URI whose non-expired cookies are returned
     *
     * @return   a {@code List} containing the
     * cookies
     */
    @Override
    public List<HttpCookie> get(final URI uri) {
        List<HttpCookie> validCookies;
        if(uri != null)
        {
            validCookies = new LinkedList<HttpCookie>();
            for(final Map.Entry<URI, List<HttpCookie>> entry : cookies.entrySet())
            {
                for(final HttpCookie currCookie : getValidCookies(entry.getValue()))
                {
                    if(HttpCookie.domainMatches(currCookie.getDomain(), uri.getHost())
                        || ((uri.getHost() != null) && uri.getHost().equalsIgnoreCase(entry.getKey().getHost())))
                    {
                        validCookies.add(currCookie);
                    }
                }
            }
        }
        else
        {
            validCookies = Collections.emptyList();
        }

        return validCookies;
    }

    /**
     * Attempts to retrieve all valid cookies from the cache
     * @return   a {@code List} containing the
     * valid cookies
     */
    @Override
    public List<HttpCookie> getCookies() {
        final List<HttpCookie> consolidatedCookies = consolidateCookieList(cookies.values());
        return getValidCookies(consolidatedCookies);
    }


    /**
     * Attempts to retrieve the set of URIs for which we have cookies cached.
     * @return   a {@code List} containing the
     * URIs
     */
    @Override
    public List<URI> getURIs() {
        List<URI> uriSet;
        if(!cookies.isEmpty())
        {
            uriSet = new LinkedList<URI>();
            uriSet.addAll(cookies.keySet());
        }
        else
        {
            uriSet = Collections.emptyList();
        }
        return uriSet;
    }


    /**
     * Removes the particular cookie specified by
     * {@code uri} and {@code cookie}
     *
     * @param uri the URI used to specify the cookie location
     * @param cookie  an instance of {@code HttpCookie}
     *
     * @return a {@code boolean} indicating whether
     * the remove operation was successful
     */
    @Override
    public synchronized boolean remove(final URI uri, final HttpCookie cookie) {
        boolean cookieRemoved = false;
        if(cookie != null)
        {
            URI uriToUse = (uri == null ? NULL_URI : uri);
            List<HttpCookie> currCookies = cookies.get(uriToUse);
            if(currCookies != null)
            {
                currCookies = new LinkedList<HttpCookie>(currCookies);
            }
            boolean modifiedCookieList = (currCookies != null) && currCookies.remove(cookie);
            if(modifiedCookieList)
            {
                cookies.put(uriToUse, currCookies);
                cookieRemoved = true;
            }
        }
        storeCookies();

        return cookieRemoved;
    }



    /**
     * Remove all in-memory cached cookies and store the emptied cache.
     */
    @Override
    public boolean removeAll() {
        cookies.clear();
        storeCookies();
        return true;
    }

}
