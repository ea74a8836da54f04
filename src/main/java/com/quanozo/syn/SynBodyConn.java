/*
 * Runs one network sync step for a table body: it builds a request text from subclass hooks, sends
 * it through Conn with itself as the data processor, and passes the reply to a subclass handler.
 * The direction comes from the inherited type field, TYPE_DOWN or TYPE_UP, and both the payload
 * builders and the reply handlers get the inherited sqlEngine. Results reach the owner only
 * through the delegate's success or failure callback.
 */
package com.quanozo.syn;

import android.util.Log;

import com.quanozo.db.SqlEngine;
import com.quanozo.util.FileReader;
import com.quanozo.web.Conn;
import com.quanozo.web.ConnDataProcessor;

import java.io.InputStream;

public abstract class SynBodyConn extends SynBody

                implements ConnDataProcessor
{

        public SynBodyConn(int type, String url)
        {
                super(type, url);
        }


        void sendDownloadRequest()
        {
                sendWithType(Syn.TYPE_DOWN);
        }


        void sendUploadRequest()
        {
                sendWithType(Syn.TYPE_UP);
        }


        /**
         * Picks the payload by the inherited type field. A null or empty payload means there is
         * nothing to send, so the step is reported as a success without opening a connection; for
         * example, an upload with no pending rows finishes at once.
         */
        private void sendWithType(int arequestType)
        {
                StringBuffer sb = new StringBuffer();
                if (type == Syn.TYPE_DOWN)
                {
                        String tp = getDownString();
                        if (tp != null) sb.append(tp); 
                }
                else if (type == Syn.TYPE_UP)
                {
                        String tp = getUpString(sqlEngine);
                        if (tp != null) sb.append(tp); 
                }
                if (sb.length() > 0)
                {
                        new Conn().send(url, sb.toString(), this, true);
                }
                else
                {
                        delegate.SynBodyDidSuccess(this);
                }
                
        }

        


        /**
         * Called by Conn with the reply stream. A null stream becomes a failure with a no-response
         * message. Replies under 512 characters are logged in full and longer ones only by length.
         * The handler's returned string decides the outcome: null means success, and any other
         * value becomes the failure message.
         */
        public void doConnDataProcessor(InputStream is)
        {
                if (is == null)
                {
                        this.doConnErrProcessor(new Exception("服务器无回应"));
                        return;
                }
                String jsonV = FileReader.readStream(is);
                if(jsonV.length() < 512) {
                Log.e("SynBodyConn 收到"+toString(), jsonV);
                }
                else {
                Log.e("SynBodyConn 收到"+toString(), jsonV.length()+"个字符");
                }
                
                String err = null;
                if (type == Syn.TYPE_UP)
                {
                        err = handUploadRespond(jsonV, sqlEngine);
                }
                else
                {
                        err = handleDownloadRespond(jsonV, sqlEngine);
                }
                if (err == null)
                {
                        delegate.SynBodyDidSuccess(this);
                }
                else
                {
                        delegate.synBodyDidFailed(this, new Exception(err));
                }
        }


        /**
         * Passes a transport error to the delegate and returns false to Conn.
         */
        public boolean doConnErrProcessor(Exception err)
        {
                delegate.synBodyDidFailed(this, err);
                return false;
        }

        public abstract String getUpString(SqlEngine aSqlE);

        public abstract String getDownString();

        abstract String handleDownloadRespond(String jsonV, SqlEngine aSqlE);

        abstract String handUploadRespond(String jsonV, SqlEngine aSqlE);
}
