/*
 * Stand-in for the synchronization server's native side: a plain JNI library that serves the
 * native methods of welredex.ml.script, so that this code runs without the server. It keeps its
 * state in memory: server handles and their connection factory, property sets, tables with their
 * uploaded and downloaded rows, INOUT variables, the server log and the replies. Values are held
 * as text, in the form the Java value classes print (binary values as hex digits). The natives of
 * welredex.ml.script.MLStandIn (stubs/java) set this state up and read it back.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_welredex_ml_script_##cls##_##name
#define H(p) ((jlong) (intptr_t) (p))
#define P(type, h) ((type *) (intptr_t) (h))

/* ---------------------------------------------------------------- helpers */

static char UNSET[] = "";   /* a pending column that no setter reached */

static void throw_java(JNIEnv *env, const char *cls, const char *msg)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, cls), msg);
}

static char *dup_str(const char *s)
{
    return s ? strcpy(malloc(strlen(s) + 1), s) : NULL;
}

/* A Java string from UTF-8 bytes; NULL gives null. */
static jstring jstr_n(JNIEnv *env, const char *s, jsize n)
{
    if (!s)
        return NULL;
    jbyteArray b = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) s);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    jstring str = (*env)->NewObject(env, cls, ctor, b, (*env)->NewStringUTF(env, "UTF-8"));
    (*env)->DeleteLocalRef(env, b);
    return str;
}

static jstring jstr(JNIEnv *env, const char *s)
{
    return jstr_n(env, s, s ? (jsize) strlen(s) : 0);
}

/* The UTF-8 bytes of a Java string in a new buffer; null gives NULL. */
static char *cstr(JNIEnv *env, jstring s)
{
    if (!s)
        return NULL;
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID get = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray b = (*env)->CallObjectMethod(env, s, get, (*env)->NewStringUTF(env, "UTF-8"));
    jsize n = (*env)->GetArrayLength(env, b);
    char *c = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) c);
    c[n] = 0;
    (*env)->DeleteLocalRef(env, b);
    return c;
}

static jbyteArray jbytes(JNIEnv *env, const void *p, jsize n)
{
    jbyteArray b = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, b, 0, n, (const jbyte *) p);
    return b;
}

static char *to_hex(const unsigned char *b, int n)
{
    char *s = malloc(2 * n + 1);
    for (int i = 0; i < n; i++)
        sprintf(s + 2 * i, "%02X", b[i]);
    s[2 * n] = 0;
    return s;
}

static char *jbytes_hex(JNIEnv *env, jbyteArray a)
{
    if (!a)
        return NULL;
    jsize n = (*env)->GetArrayLength(env, a);
    unsigned char *b = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, a, 0, n, (jbyte *) b);
    char *s = to_hex(b, n);
    free(b);
    return s;
}

static int hex_digit(char c)
{
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* Hex digits into bytes, skipping the characters in skip; -1 on any other character. */
static int from_hex(const char *s, const char *skip, unsigned char *out, int max)
{
    int n = 0, half = -1;
    for (; *s; s++) {
        if (strchr(skip, *s))
            continue;
        int d = hex_digit(*s);
        if (d < 0)
            return -1;
        if (half < 0) {
            half = d;
        } else {
            if (n == max)
                return -1;
            out[n++] = (unsigned char) (half << 4 | d);
            half = -1;
        }
    }
    return half < 0 ? n : -1;
}

/* Calls a static method taking one object and returning one. */
static jobject call_static(JNIEnv *env, const char *cls, const char *name, const char *sig, jobject arg)
{
    jclass c = (*env)->FindClass(env, cls);
    return (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, name, sig), arg);
}

/* ---------------------------------------------------------------- log and replies */

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *log_buf;
static size_t log_len, log_cap;

typedef struct Reply { unsigned char *bytes; int len; struct Reply *next; } Reply;
static Reply *replies, **replies_end = &replies;

/* Writes to the server log: stdout, or stderr for errors, and the copy callers read back. */
static void log_put(const char *s, size_t n, int is_error)
{
    pthread_mutex_lock(&lock);
    fwrite(s, 1, n, is_error ? stderr : stdout);
    fflush(is_error ? stderr : stdout);
    if (log_len + n + 1 > log_cap) {
        log_cap = 2 * (log_len + n + 1);
        log_buf = realloc(log_buf, log_cap);
    }
    memcpy(log_buf + log_len, s, n);
    log_len += n;
    log_buf[log_len] = 0;
    pthread_mutex_unlock(&lock);
}

static void log_line(int is_error, const char *fmt, const char *a, const char *b)
{
    char line[4096];
    snprintf(line, sizeof line, fmt, a, b);
    log_put(line, strlen(line), is_error);
}

/* ---------------------------------------------------------------- server, connections, properties */

typedef struct Prop { char *type, *name, *key, *value; struct Prop *next; } Prop;
typedef struct Factory { int max, open; long next_id; } Factory;
typedef struct Props { Prop *first, **end; } Props;
typedef struct Server { Factory factory; Props props; char *name; int shutdown_requested; } Server;
typedef struct Conn { Factory *factory; long id; } Conn;

static jlong blackboard[3];

static void free_conn(jlong ext_conn)
{
    Conn *c = P(Conn, ext_conn);
    c->factory->open--;
    free(c);
}

FN(jlongArray, MLStandIn, makeServer)(JNIEnv *env, jclass cls, jstring name, jint max_conns)
{
    Server *s = calloc(1, sizeof *s);
    s->factory.max = max_conns;
    s->props.end = &s->props.first;
    s->name = cstr(env, name);
    blackboard[0] = H(&s->factory);
    blackboard[1] = H(&s->props);
    blackboard[2] = H(s);
    jlongArray a = (*env)->NewLongArray(env, 3);
    (*env)->SetLongArrayRegion(env, a, 0, 3, blackboard);
    return a;
}

FN(void, MLStandIn, addProperty)(JNIEnv *env, jclass cls, jlong prop_access, jstring type,
                                 jstring name, jstring key, jstring value)
{
    Props *props = P(Props, prop_access);
    Prop *p = calloc(1, sizeof *p);
    p->type = cstr(env, type);
    p->name = cstr(env, name);
    p->key = cstr(env, key);
    p->value = cstr(env, value);
    *props->end = p;
    props->end = &p->next;
}

FN(jboolean, MLStandIn, shutdownRequested)(JNIEnv *env, jclass cls, jlong server_data)
{
    return (jboolean) P(Server, server_data)->shutdown_requested;
}

FN(void, MLStandIn, freeConnection)(JNIEnv *env, jclass cls, jlong free_func, jlong ext_conn)
{
    ((void (*)(jlong)) (intptr_t) free_func)(ext_conn);
}

FN(jstring, MLStandIn, takeLog)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    jstring s = jstr_n(env, log_buf ? log_buf : "", (jsize) log_len);
    log_len = 0;
    pthread_mutex_unlock(&lock);
    return s;
}

FN(jobjectArray, MLStandIn, takeReplies)(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    int n = 0;
    for (Reply *r = replies; r; r = r->next)
        n++;
    jobjectArray a = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "[B"), NULL);
    n = 0;
    while (replies) {
        Reply *r = replies;
        jbyteArray b = jbytes(env, r->bytes, r->len);
        (*env)->SetObjectArrayElement(env, a, n++, b);
        (*env)->DeleteLocalRef(env, b);
        replies = r->next;
        free(r->bytes);
        free(r);
    }
    replies_end = &replies;
    pthread_mutex_unlock(&lock);
    return a;
}

FN(jlong, MLServerContext, getConnFreeFunc)(JNIEnv *env, jobject self, jlong db_conn_ptr)
{
    return H(free_conn);
}

FN(jlong, MLServerContext, allocNewConn)(JNIEnv *env, jobject self, jlong db_conn_ptr)
{
    Factory *f = P(Factory, db_conn_ptr);
    if (f->open >= f->max)
        return 0;
    Conn *c = calloc(1, sizeof *c);
    c->factory = f;
    c->id = ++f->next_id;
    f->open++;
    return H(c);
}

FN(jlong, MLServerContext, getConnHandle)(JNIEnv *env, jobject self, jlong ext_conn)
{
    return P(Conn, ext_conn)->id;
}

FN(void, MLServerContext, native_1shutdown)(JNIEnv *env, jobject self, jlong server_data)
{
    P(Server, server_data)->shutdown_requested = 1;
    log_line(0, "I. %s%s\n", "Shutdown requested", "");
}

typedef struct PropCursor { Prop *first, *cur; char *type, *name; int started; } PropCursor;

static int prop_in(Prop *p, const char *type, const char *name)
{
    return strcmp(p->type, type) == 0 && (!name || strcmp(p->name, name) == 0);
}

/* The property after the cursor's current one: the first on the cursor's first step. */
static Prop *cursor_step(PropCursor *c)
{
    Prop *p = c->started ? (c->cur ? c->cur->next : NULL) : c->first;
    c->started = 1;
    return p;
}

static void cursor_free(PropCursor *c)
{
    free(c->type);
    free(c->name);
    free(c);
}

FN(jlong, MLServerContext, native_1open_1prop_1cursor)(JNIEnv *env, jobject self, jlong ptr,
                                                        jstring set_type, jstring set_name)
{
    PropCursor *c = calloc(1, sizeof *c);
    c->first = P(Props, ptr)->first;
    c->type = cstr(env, set_type);
    c->name = cstr(env, set_name);
    for (Prop *p = c->first; p; p = p->next)
        if (prop_in(p, c->type, c->name))
            return H(c);
    cursor_free(c);
    return 0;
}

FN(jboolean, MLServerContext, native_1fetch_1next_1prop)(JNIEnv *env, jobject self, jlong ptr)
{
    PropCursor *c = P(PropCursor, ptr);
    Prop *p = cursor_step(c);
    while (p && !prop_in(p, c->type, c->name))
        p = p->next;
    c->cur = p;
    return p != NULL;
}

FN(jstring, MLServerContext, native_1get_1cur_1name)(JNIEnv *env, jobject self, jlong ptr)
{
    return jstr(env, P(PropCursor, ptr)->cur->key);
}

FN(jstring, MLServerContext, native_1get_1cur_1value)(JNIEnv *env, jobject self, jlong ptr)
{
    return jstr(env, P(PropCursor, ptr)->cur->value);
}

FN(jboolean, MLServerContext, native_1close_1prop_1cursor)(JNIEnv *env, jobject self, jlong ptr)
{
    cursor_free(P(PropCursor, ptr));
    return JNI_TRUE;
}

/* The set cursor walks the properties of one set type, naming each set once. */
FN(jlong, MLServerContext, native_1open_1set_1cursor)(JNIEnv *env, jobject self, jlong ptr, jstring set_type)
{
    PropCursor *c = calloc(1, sizeof *c);
    c->first = P(Props, ptr)->first;
    c->type = cstr(env, set_type);
    return H(c);
}

FN(jstring, MLServerContext, native_1fetch_1next_1set)(JNIEnv *env, jobject self, jlong ptr)
{
    PropCursor *c = P(PropCursor, ptr);
    Prop *p = cursor_step(c);
    for (; p; p = p->next) {
        if (!prop_in(p, c->type, NULL))
            continue;
        Prop *q = c->first;
        while (q != p && !prop_in(q, p->type, p->name))
            q = q->next;
        if (q == p)
            break;
    }
    c->cur = p;
    return p ? jstr(env, p->name) : NULL;
}

FN(jboolean, MLServerContext, native_1close_1set_1cursor)(JNIEnv *env, jobject self, jlong ptr)
{
    cursor_free(P(PropCursor, ptr));
    return JNI_TRUE;
}

/* ---------------------------------------------------------------- log and notify replies */

FN(jboolean, MLServerContext, replyNotify)(JNIEnv *env, jobject self, jlong ext_conn, jint protocol,
                                           jboolean checked_endpt, jboolean checked_length,
                                           jbyteArray endpt, jint limit)
{
    if (ext_conn == 0 || !endpt || limit < 0 || limit > (*env)->GetArrayLength(env, endpt))
        return JNI_FALSE;
    Reply *r = calloc(1, sizeof *r);
    r->len = limit;
    r->bytes = malloc(limit + 1);
    (*env)->GetByteArrayRegion(env, endpt, 0, limit, (jbyte *) r->bytes);
    char what[64];
    snprintf(what, sizeof what, "%d bytes to request %d", (int) limit, (int) protocol);
    log_line(0, "I. Reply of %s%s\n", what, "");
    pthread_mutex_lock(&lock);
    *replies_end = r;
    replies_end = &r->next;
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

FN(jboolean, MLServerContext, replyLogMsg)(JNIEnv *env, jobject self, jlong ext_conn, jint type,
                                           jint error_num, jstring product, jstring timestamp,
                                           jstring server_id, jstring msg_text)
{
    const char *kinds = "?EWI";
    char head[64];
    char *text = cstr(env, msg_text);
    if (error_num != 0)
        snprintf(head, sizeof head, "%c. [%d] ", type >= 1 && type <= 3 ? kinds[type] : '?', (int) error_num);
    else
        snprintf(head, sizeof head, "%c. ", type >= 1 && type <= 3 ? kinds[type] : '?');
    log_line(type == 1, "%s%s\n", head, text ? text : "");
    free(text);
    return JNI_TRUE;
}

FN(void, MLOutputStream, native_1write)(JNIEnv *env, jobject self, jboolean is_error, jlong context, jint b)
{
    char c = (char) b;
    log_put(&c, 1, is_error);
}

FN(void, MLOutputStream, write)(JNIEnv *env, jobject self, jboolean is_error, jlong context,
                                jbyteArray b, jint off, jint len)
{
    if (off < 0 || len < 0 || off + len > (*env)->GetArrayLength(env, b)) {
        throw_java(env, "java/lang/IndexOutOfBoundsException", "write outside the array");
        return;
    }
    char *buf = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, b, off, len, (jbyte *) buf);
    log_put(buf, len, is_error);
    free(buf);
}

/* ---------------------------------------------------------------- server helpers */

FN(jstring, MLServerContext, native_1networkBytesToStr)(JNIEnv *env, jclass cls, jlong server_data, jbyteArray b)
{
    if (!b)
        return NULL;
    jsize n = (*env)->GetArrayLength(env, b);
    char *s = malloc(n + 1);
    (*env)->GetByteArrayRegion(env, b, 0, n, (jbyte *) s);
    jstring str = jstr_n(env, s, n);
    free(s);
    return str;
}

FN(jbyteArray, MLServerContext, native_1strToNetworkBytes)(JNIEnv *env, jclass cls, jlong server_data, jstring str)
{
    char *s = cstr(env, str);
    if (!s)
        return NULL;
    jbyteArray b = jbytes(env, s, (jsize) strlen(s));
    free(s);
    return b;
}

/* RP dates count days from 1970-01-01, RP seconds count seconds from midnight. */
static long long days_from_civil(long long y, int m, int d)
{
    y -= m <= 2;
    long long era = (y >= 0 ? y : y - 399) / 400;
    long long yoe = y - era * 400;
    long long doy = (153 * (m + (m > 2 ? -3 : 9)) + 2) / 5 + d - 1;
    long long doe = yoe * 365 + yoe / 4 - yoe / 100 + doy;
    return era * 146097 + doe - 719468;
}

static void civil_from_days(long long z, long long *y, int *m, int *d)
{
    z += 719468;
    long long era = (z >= 0 ? z : z - 146096) / 146097;
    long long doe = z - era * 146097;
    long long yoe = (doe - doe / 1460 + doe / 36524 - doe / 146096) / 365;
    long long doy = doe - (365 * yoe + yoe / 4 - yoe / 100);
    long long mp = (5 * doy + 2) / 153;
    *d = (int) (doy - (153 * mp + 2) / 5 + 1);
    *m = (int) (mp < 10 ? mp + 3 : mp - 9);
    *y = yoe + era * 400 + (*m <= 2);
}

FN(jlong, MLServerContext, native_1getRPDate)(JNIEnv *env, jclass cls, jint yyyy, jint month, jint day,
                                              jint hr, jint min, jint sec, jint msec)
{
    return days_from_civil(yyyy, month, day);
}

FN(jlong, MLServerContext, native_1getRPSeconds)(JNIEnv *env, jclass cls, jint yyyy, jint month, jint day,
                                                 jint hr, jint min, jint sec, jint msec)
{
    return hr * 3600L + min * 60L + sec;
}

FN(jobject, MLServerContext, timestampFromRP)(JNIEnv *env, jobject self, jlong db_conn, jlong rp_date,
                                              jlong rp_seconds, jint rp_millis)
{
    long long y;
    int m, d;
    char text[64];
    civil_from_days(rp_date, &y, &m, &d);
    snprintf(text, sizeof text, "%04lld-%02d-%02d %02d:%02d:%02d.%03d", y, m, d, (int) (rp_seconds / 3600),
             (int) (rp_seconds / 60 % 60), (int) (rp_seconds % 60), (int) rp_millis);
    return call_static(env, "java/sql/Timestamp", "valueOf", "(Ljava/lang/String;)Ljava/sql/Timestamp;", jstr(env, text));
}

/* The primary server's information is this stand-in server's name. */
FN(jbyteArray, MLServerContext, native_1findPrimaryServerInfo)(JNIEnv *env, jobject self, jlong server_data,
                                                               jlong prop_access, jobjectArray purge_con,
                                                               jbooleanArray did_remove, jintArray purge_num)
{
    Server *s = P(Server, server_data);
    return s->name ? jbytes(env, s->name, (jsize) strlen(s->name)) : NULL;
}

FN(jlongArray, MLServerContext, native_1getBlackboard)(JNIEnv *env, jclass cls)
{
    jsize n = blackboard[2] ? 3 : 0;
    jlongArray a = (*env)->NewLongArray(env, n);
    (*env)->SetLongArrayRegion(env, a, 0, n, blackboard);
    return a;
}

/* ---------------------------------------------------------------- INOUT variables */

typedef struct Var { char *type, *text; } Var;

FN(jlong, MLStandIn, newVariable)(JNIEnv *env, jclass cls, jstring type)
{
    Var *v = calloc(1, sizeof *v);
    v->type = cstr(env, type);
    return H(v);
}

FN(jstring, MLStandIn, readVariable)(JNIEnv *env, jclass cls, jlong var)
{
    return jstr(env, P(Var, var)->text);
}

/* Takes text as the variable's new value; a variable of another type refuses it. */
static void set_var(JNIEnv *env, jlong var, const char *type, char *text)
{
    Var *v = P(Var, var);
    if (strcmp(v->type, type) != 0) {
        char msg[128];
        snprintf(msg, sizeof msg, "%s variable written as %s", v->type, type);
        free(text);
        throw_java(env, "java/lang/IllegalArgumentException", msg);
        return;
    }
    free(v->text);
    v->text = text;
}

FN(void, NativeSQLData, newIntValue)(JNIEnv *env, jclass cls, jint value, jlong var)
{
    char text[16];
    snprintf(text, sizeof text, "%d", (int) value);
    set_var(env, var, "integer", dup_str(text));
}

FN(void, NativeSQLData, newUTF8Value)(JNIEnv *env, jclass cls, jstring value, jlong var)
{
    set_var(env, var, "varchar", cstr(env, value));
}

FN(void, NativeSQLData, newWCharValue)(JNIEnv *env, jclass cls, jstring value, jlong var)
{
    set_var(env, var, "nvarchar", cstr(env, value));
}

FN(void, NativeSQLData, newBinaryValue)(JNIEnv *env, jclass cls, jbyteArray value, jlong var)
{
    set_var(env, var, "binary", jbytes_hex(env, value));
}

/* Timestamp text as Timestamp.toString prints it: the fraction loses its trailing zeros. */
static void timestamp_text(char *out, size_t size, long long y, int m, int d, int h, int mi, int s, int nanos)
{
    char frac[16];
    snprintf(frac, sizeof frac, "%09d", nanos);
    for (int i = 8; i > 0 && frac[i] == '0'; i--)
        frac[i] = 0;
    snprintf(out, size, "%04lld-%02d-%02d %02d:%02d:%02d.%s", y, m, d, h, mi, s, frac);
}

FN(void, NativeSQLData, newTimestampValue)(JNIEnv *env, jclass cls, jint year, jint month, jint day, jint hour,
                                           jint minute, jint second, jint nanos, jlong var)
{
    char text[64];
    timestamp_text(text, sizeof text, year, month + 1, day, hour, minute, second, nanos);
    set_var(env, var, "timestamp", dup_str(text));
}

/* ---------------------------------------------------------------- tables */

/* java.sql.Types code of each CS type, as the By-Type Setters comment of MLPreparedStatement lists them */
static const int sql_type_of[20] = {0, 8, -5, -3, 12, 91, 4, 7, 5, 93, 92, -5, 4, -9, -2, 12, 2014, -1, 2, -7};

enum { PK = 1, NULLABLE = 2, SIGNED = 4 };
enum { NEW_ROW = 0, OLD_ROW = 1 };
enum { DELETE_ROW = 1, INSERT_ROW = 2, UPDATE_ROW = 3, UPSERT_ROW = 4 };

typedef struct Col { char *name; int cs, flags; } Col;
typedef struct Table Table;
typedef struct Row { Table *table; int kind; char **val[2]; struct Row *next; } Row;
struct Table {
    char *name, *last_download;
    int ncols;
    Col *cols;
    Row *upload, **upload_end, *download, **download_end;
    char **pending;
    int done;
    jlong jsupport;
};
typedef struct TableArray { int n; jlong *tables; } TableArray;
typedef struct RowSet { Table *table; int kind; Row *next; } RowSet;

static Table *table(JNIEnv *env, jlong ti)
{
    if (ti == 0)
        throw_java(env, "java/lang/IllegalStateException", "table info released");
    return P(Table, ti);
}

/* The column with 1-based native number n, or NULL after throwing. */
static Col *column(JNIEnv *env, Table *t, jint n)
{
    if (!t)
        return NULL;
    if (n < 1 || n > t->ncols) {
        char msg[64];
        snprintf(msg, sizeof msg, "no native column %d in %s", (int) n, t->name);
        throw_java(env, "java/lang/IndexOutOfBoundsException", msg);
        return NULL;
    }
    return &t->cols[n - 1];
}

static char **values_of(JNIEnv *env, jobjectArray a, int n)
{
    char **v = calloc(n, sizeof *v);
    for (int i = 0; a && i < n && i < (*env)->GetArrayLength(env, a); i++) {
        jstring s = (*env)->GetObjectArrayElement(env, a, i);
        v[i] = cstr(env, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return v;
}

FN(jlong, MLStandIn, makeTable)(JNIEnv *env, jclass cls, jstring name, jstring last_download,
                                jobjectArray names, jintArray cs_types, jintArray flags)
{
    Table *t = calloc(1, sizeof *t);
    t->name = cstr(env, name);
    t->last_download = cstr(env, last_download);
    t->ncols = (*env)->GetArrayLength(env, names);
    t->cols = calloc(t->ncols, sizeof *t->cols);
    char **col_names = values_of(env, names, t->ncols);
    jint *cs = (*env)->GetIntArrayElements(env, cs_types, NULL);
    jint *fl = (*env)->GetIntArrayElements(env, flags, NULL);
    for (int i = 0; i < t->ncols; i++) {
        if (cs[i] < 1 || cs[i] > 19) {
            throw_java(env, "java/lang/IllegalArgumentException", "CS types run from 1 to 19");
            break;
        }
        t->cols[i] = (Col) {col_names[i], cs[i], fl[i]};
    }
    (*env)->ReleaseIntArrayElements(env, cs_types, cs, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, flags, fl, JNI_ABORT);
    free(col_names);
    t->upload_end = &t->upload;
    t->download_end = &t->download;
    return H(t);
}

FN(void, MLStandIn, addUploadRow)(JNIEnv *env, jclass cls, jlong ti, jint kind, jobjectArray values,
                                  jobjectArray old_values)
{
    Table *t = P(Table, ti);
    Row *r = calloc(1, sizeof *r);
    r->table = t;
    r->kind = kind;
    r->val[NEW_ROW] = values_of(env, values, t->ncols);
    if (kind == UPDATE_ROW)
        r->val[OLD_ROW] = values_of(env, old_values, t->ncols);
    *t->upload_end = r;
    t->upload_end = &r->next;
}

FN(jlong, MLStandIn, makeTableArray)(JNIEnv *env, jclass cls, jlongArray tables)
{
    TableArray *a = calloc(1, sizeof *a);
    a->n = (*env)->GetArrayLength(env, tables);
    a->tables = calloc(a->n + 1, sizeof *a->tables);
    (*env)->GetLongArrayRegion(env, tables, 0, a->n, a->tables);
    return H(a);
}

FN(jobjectArray, MLStandIn, downloadedRows)(JNIEnv *env, jclass cls, jlong ti)
{
    Table *t = P(Table, ti);
    int n = 0;
    for (Row *r = t->download; r; r = r->next)
        n++;
    jclass string_array = (*env)->FindClass(env, "[Ljava/lang/String;");
    jobjectArray rows = (*env)->NewObjectArray(env, n, string_array, NULL);
    n = 0;
    for (Row *r = t->download; r; r = r->next) {
        jobjectArray row = (*env)->NewObjectArray(env, t->ncols + 1, (*env)->FindClass(env, "java/lang/String"), NULL);
        (*env)->SetObjectArrayElement(env, row, 0, (*env)->NewStringUTF(env, r->kind == DELETE_ROW ? "delete" : "upsert"));
        for (int i = 0; i < t->ncols; i++) {
            jstring s = jstr(env, r->val[NEW_ROW][i]);
            (*env)->SetObjectArrayElement(env, row, i + 1, s);
            (*env)->DeleteLocalRef(env, s);
        }
        (*env)->SetObjectArrayElement(env, rows, n++, row);
        (*env)->DeleteLocalRef(env, row);
    }
    return rows;
}

/* support handles and the table-info array */

FN(jlong, MLDownloadData, native_1getJsupport)(JNIEnv *env, jclass cls, jlong jvm)
{
    if (jvm == 0)
        return 0;
    jlong *support = malloc(sizeof *support);
    *support = jvm;
    return H(support);
}

FN(void, MLDownloadData, native_1giveJsupport)(JNIEnv *env, jclass cls, jlong jsupport)
{
    free(P(jlong, jsupport));
}

static jlong table_at(JNIEnv *env, jlong array, jint index)
{
    TableArray *a = P(TableArray, array);
    if (index < 0 || index >= a->n) {
        throw_java(env, "java/lang/IndexOutOfBoundsException", "no such table in the table-info array");
        return 0;
    }
    return a->tables[index];
}

FN(void, MLDownloadData, native_1setJsupportInTableStructs)(JNIEnv *env, jclass cls, jlong jsupport,
                                                            jint num_tables, jlong array)
{
    for (int i = 0; i < num_tables; i++) {
        Table *t = P(Table, table_at(env, array, i));
        if (!t)
            return;
        t->jsupport = jsupport;
    }
}

FN(jlong, MLDownloadData, native_1getTableInfoPtrAtIndex)(JNIEnv *env, jclass cls, jlong array, jint index)
{
    return table_at(env, array, index);
}

FN(jlong, MLDownloadData, native_1getPtrAtIndex)(JNIEnv *env, jclass cls, jlong array, jint index)
{
    return table_at(env, array, index);
}

FN(jint, MLDownloadData, native_1getNumColumns)(JNIEnv *env, jclass cls, jlong ti)
{
    Table *t = table(env, ti);
    return t ? t->ncols : 0;
}

/* meta data */

FN(jstring, MLResultSetMetaData, native_1getTableName)(JNIEnv *env, jclass cls, jlong ti)
{
    Table *t = table(env, ti);
    return t ? jstr(env, t->name) : NULL;
}

FN(jobject, MLResultSetMetaData, native_1getLastDownloadTime)(JNIEnv *env, jclass cls, jlong ti)
{
    Table *t = table(env, ti);
    if (!t || !t->last_download)
        return NULL;
    return call_static(env, "java/sql/Timestamp", "valueOf", "(Ljava/lang/String;)Ljava/sql/Timestamp;",
                       jstr(env, t->last_download));
}

static jint column_flag(JNIEnv *env, jlong ti, jint n, int flag)
{
    Col *c = column(env, table(env, ti), n);
    return c ? (c->flags & flag) != 0 : 0;
}

FN(jboolean, MLResultSetMetaData, native_1isPKColumn)(JNIEnv *env, jclass cls, jlong ti, jint n)
{
    return (jboolean) column_flag(env, ti, n, PK);
}

FN(jboolean, MLResultSetMetaData, native_1isNullable)(JNIEnv *env, jclass cls, jlong ti, jint n)
{
    return (jboolean) column_flag(env, ti, n, NULLABLE);
}

FN(jboolean, MLResultSetMetaData, native_1isSigned)(JNIEnv *env, jclass cls, jlong ti, jint n)
{
    return (jboolean) column_flag(env, ti, n, SIGNED);
}

FN(jstring, MLResultSetMetaData, native_1getColumnName)(JNIEnv *env, jclass cls, jlong ti, jint n)
{
    Col *c = column(env, table(env, ti), n);
    return c ? jstr(env, c->name) : NULL;
}

FN(jint, MLResultSetMetaData, native_1getColumnType)(JNIEnv *env, jclass cls, jlong ti, jint n)
{
    Col *c = column(env, table(env, ti), n);
    return c ? sql_type_of[c->cs] : 0;
}

FN(jint, MLResultSetMetaData, native_1getColumnCSType)(JNIEnv *env, jclass cls, jlong ti, jint n)
{
    Col *c = column(env, table(env, ti), n);
    return c ? c->cs : 0;
}

/* ---------------------------------------------------------------- upload row sets */

static jlong alloc_row_set(JNIEnv *env, jlong ti, int kind)
{
    Table *t = table(env, ti);
    if (!t)
        return 0;
    RowSet *rs = calloc(1, sizeof *rs);
    rs->table = t;
    rs->kind = kind;
    rs->next = t->upload;
    return H(rs);
}

FN(jlong, MLUploadedTableData, native_1allocDeleteRowSet)(JNIEnv *env, jclass cls, jlong ti)
{
    return alloc_row_set(env, ti, DELETE_ROW);
}

FN(jlong, MLUploadedTableData, native_1allocInsertRowSet)(JNIEnv *env, jclass cls, jlong ti)
{
    return alloc_row_set(env, ti, INSERT_ROW);
}

FN(jlong, MLUploadedTableData, native_1allocUpdateRowSet)(JNIEnv *env, jclass cls, jlong ti)
{
    return alloc_row_set(env, ti, UPDATE_ROW);
}

FN(void, MLUploadedTableData, native_1freeRowSet)(JNIEnv *env, jclass cls, jlong ti, jlong row_set)
{
    free(P(RowSet, row_set));
}

FN(jlong, MLResultSet, native_1nextRow)(JNIEnv *env, jclass cls, jlong ti, jlong row_set)
{
    RowSet *rs = P(RowSet, row_set);
    while (rs->next && rs->next->kind != rs->kind)
        rs->next = rs->next->next;
    Row *r = rs->next;
    if (r)
        rs->next = r->next;
    return H(r);
}

FN(void, MLResultSet, native_1freeRow)(JNIEnv *env, jclass cls, jlong ti, jlong row_set, jlong cur_row)
{
    /* rows stay with their table */
}

/* The text of a column of the current row; *ok is 0 after throwing. */
static const char *row_value(JNIEnv *env, jlong ti, jlong cur_row, jint version, jint n, int *ok)
{
    Row *r = P(Row, cur_row);
    *ok = 0;
    if (!column(env, table(env, ti), n))
        return NULL;
    if (!r || (version != NEW_ROW && version != OLD_ROW) || !r->val[version]) {
        throw_java(env, "java/lang/IllegalStateException", "no such row image");
        return NULL;
    }
    *ok = 1;
    return r->val[version][n - 1];
}

#define ROW_TEXT(s) int ok; const char *s = row_value(env, ti, cur_row, version, n, &ok); if (!ok || !s) return 0
#define GETTER(ret, name) FN(ret, MLResultSet, native_1get##name)(JNIEnv *env, jclass cls, jlong ti, jlong cur_row, jint version, jint n)

FN(jboolean, MLResultSet, native_1isNull)(JNIEnv *env, jclass cls, jlong ti, jlong cur_row, jint version, jint n)
{
    int ok;
    const char *s = row_value(env, ti, cur_row, version, n, &ok);
    return ok && s == NULL;
}

GETTER(jdouble, CSDouble) { ROW_TEXT(s); return strtod(s, NULL); }
GETTER(jfloat, CSReal) { ROW_TEXT(s); return strtof(s, NULL); }
GETTER(jlong, CSBigint) { ROW_TEXT(s); return strtoll(s, NULL, 10); }
GETTER(jint, CSInteger) { ROW_TEXT(s); return (jint) strtol(s, NULL, 10); }
GETTER(jshort, CSSmallint) { ROW_TEXT(s); return (jshort) strtol(s, NULL, 10); }
GETTER(jlong, CSUInteger) { ROW_TEXT(s); return (jlong) strtoull(s, NULL, 10); }
GETTER(jint, CSUSmallint) { ROW_TEXT(s); return (jint) strtoul(s, NULL, 10); }
GETTER(jlong, CSUBigInteger) { ROW_TEXT(s); return (jlong) strtoull(s, NULL, 10); }
GETTER(jstring, CSChar) { ROW_TEXT(s); return jstr(env, s); }
GETTER(jstring, CSWChar) { ROW_TEXT(s); return jstr(env, s); }

GETTER(jbyteArray, CSBinary)
{
    ROW_TEXT(s);
    int max = (int) strlen(s) / 2 + 1;
    unsigned char *b = malloc(max);
    int len = from_hex(s, "", b, max);
    jbyteArray a = len < 0 ? NULL : jbytes(env, b, len);
    free(b);
    if (len < 0)
        throw_java(env, "java/lang/IllegalStateException", "binary value is not hex");
    return a;
}

GETTER(jobject, CSDateStruct)
{
    ROW_TEXT(s);
    return call_static(env, "java/sql/Date", "valueOf", "(Ljava/lang/String;)Ljava/sql/Date;", jstr(env, s));
}

GETTER(jobject, CSTimeStruct)
{
    ROW_TEXT(s);
    return call_static(env, "java/sql/Time", "valueOf", "(Ljava/lang/String;)Ljava/sql/Time;", jstr(env, s));
}

GETTER(jobject, CSTimestampStruct)
{
    ROW_TEXT(s);
    return call_static(env, "java/sql/Timestamp", "valueOf", "(Ljava/lang/String;)Ljava/sql/Timestamp;", jstr(env, s));
}

GETTER(jobject, CSTimestampWithZoneStruct)
{
    ROW_TEXT(s);
    jobject ts = call_static(env, "com/sap/ml/script/TimestampWithTimeZone", "valueOf",
                             "(Ljava/lang/String;)Lcom/sap/ml/script/TimestampWithTimeZone;", jstr(env, s));
    if ((*env)->ExceptionCheck(env))
        return NULL;
    return call_static(env, "welredex/ml/script/TimestampWithTimeZone", "toTimestampWithTimeZone",
                       "(Ljava/sql/Timestamp;)Lwelredex/ml/script/TimestampWithTimeZone;", ts);
}

/* UUIDs: 16 bytes, or 32 hex digits with or without dashes */

FN(jbyteArray, MLResultSet, native_1StrUUIDToBinUUID)(JNIEnv *env, jclass cls, jlong ti, jstring str_uuid)
{
    char *s = cstr(env, str_uuid);
    unsigned char b[16];
    int n = s ? from_hex(s, "-", b, 16) : -1;
    free(s);
    return n == 16 ? jbytes(env, b, 16) : NULL;
}

FN(jstring, MLResultSet, native_1BinUUIDToStrUUID)(JNIEnv *env, jclass cls, jlong ti, jbyteArray bin_uuid)
{
    if (!bin_uuid || (*env)->GetArrayLength(env, bin_uuid) != 16)
        return NULL;
    unsigned char b[16];
    char s[40], *p = s;
    (*env)->GetByteArrayRegion(env, bin_uuid, 0, 16, (jbyte *) b);
    for (int i = 0; i < 16; i++) {
        if (i == 4 || i == 6 || i == 8 || i == 10)
            *p++ = '-';
        p += sprintf(p, "%02x", b[i]);
    }
    return jstr(env, s);
}

/* Reverses the byte order of the first three groups (4, 2 and 2 bytes) in place. */
FN(void, MLResultSet, native_1SwapBinUUIDBytes)(JNIEnv *env, jclass cls, jlong ti, jbyteArray bin_uuid)
{
    if (!bin_uuid || (*env)->GetArrayLength(env, bin_uuid) < 8)
        return;
    jbyte b[8], t[8] = {0};
    (*env)->GetByteArrayRegion(env, bin_uuid, 0, 8, b);
    int order[8] = {3, 2, 1, 0, 5, 4, 7, 6};
    for (int i = 0; i < 8; i++)
        t[i] = b[order[i]];
    (*env)->SetByteArrayRegion(env, bin_uuid, 0, 8, t);
}

/* ---------------------------------------------------------------- download: the pending row */

static void drop_values(char **v, int n)
{
    for (int i = 0; v && i < n; i++)
        if (v[i] != UNSET)
            free(v[i]);
    free(v);
}

FN(void, MLPreparedStatement, native_1startPendingRow)(JNIEnv *env, jclass cls, jlong ti, jboolean is_delete)
{
    Table *t = table(env, ti);
    if (!t)
        return;
    drop_values(t->pending, t->ncols);
    t->pending = malloc(t->ncols * sizeof *t->pending + 1);
    for (int i = 0; i < t->ncols; i++)
        t->pending[i] = UNSET;
}

FN(void, MLPreparedStatement, native_1cancelPendingRow)(JNIEnv *env, jclass cls, jlong ti)
{
    Table *t = table(env, ti);
    if (!t)
        return;
    drop_values(t->pending, t->ncols);
    t->pending = NULL;
}

FN(void, MLPreparedStatement, native_1doneAddingRows)(JNIEnv *env, jclass cls, jlong ti)
{
    Table *t = table(env, ti);
    if (t)
        t->done = 1;
}

/*
 * Keeps the pending row as a downloaded row. A row is left out (false) when a column it needs
 * was never written (every column of an upsert, the key columns of a delete), when the table is
 * done, or when an upsert only repeats a row this synchronization uploaded.
 */
FN(jboolean, MLPreparedStatement, native_1checkFilterAndEndPendingRow)(JNIEnv *env, jclass cls, jlong ti,
                                                                       jboolean is_delete)
{
    Table *t = table(env, ti);
    if (!t || !t->pending)
        return JNI_FALSE;
    char **v = t->pending;
    int keep = !t->done;
    for (int i = 0; i < t->ncols; i++)
        if (v[i] == UNSET && (!is_delete || (t->cols[i].flags & PK)))
            keep = 0;
    for (Row *u = t->upload; keep && !is_delete && u; u = u->next) {
        int same = u->kind != DELETE_ROW;
        for (int i = 0; same && i < t->ncols; i++) {
            char *a = u->val[NEW_ROW][i];
            same = a == v[i] || (a && v[i] && strcmp(a, v[i]) == 0);
        }
        keep = !same;
    }
    t->pending = NULL;
    if (!keep) {
        drop_values(v, t->ncols);
        return JNI_FALSE;
    }
    for (int i = 0; i < t->ncols; i++)
        if (v[i] == UNSET)
            v[i] = NULL;
    Row *r = calloc(1, sizeof *r);
    r->table = t;
    r->kind = is_delete ? DELETE_ROW : UPSERT_ROW;
    r->val[NEW_ROW] = v;
    *t->download_end = r;
    t->download_end = &r->next;
    return JNI_TRUE;
}

/* Stores text (taken over) in a column of the pending row; false when there is none. */
static jboolean put(JNIEnv *env, jlong ti, jint n, char *text)
{
    Table *t = table(env, ti);
    if (!column(env, t, n) || !t->pending) {
        free(text);
        return JNI_FALSE;
    }
    if (t->pending[n - 1] != UNSET)
        free(t->pending[n - 1]);
    t->pending[n - 1] = text;
    return JNI_TRUE;
}

static jboolean put_fmt(JNIEnv *env, jlong ti, jint n, const char *fmt, ...)
{
    char text[128];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(text, sizeof text, fmt, ap);
    va_end(ap);
    return put(env, ti, n, dup_str(text));
}

static int cs_of(JNIEnv *env, jlong ti, jint n)
{
    Col *c = column(env, table(env, ti), n);
    return c ? c->cs : 0;
}

#define SETTER(name, ...) FN(jboolean, MLPreparedStatement, native_1setCS##name)(JNIEnv *env, jclass cls, jlong ti, jint n, __VA_ARGS__)

SETTER(Double, jdouble v) { return put_fmt(env, ti, n, "%.17g", v); }
SETTER(Real, jfloat v) { return put_fmt(env, ti, n, "%.9g", (double) v); }
SETTER(Bigint, jlong v) { return put_fmt(env, ti, n, "%lld", (long long) v); }
SETTER(Integer, jint v) { return put_fmt(env, ti, n, "%d", (int) v); }
SETTER(Smallint, jshort v) { return put_fmt(env, ti, n, "%d", (int) v); }
SETTER(UInteger, jlong v) { return v >= 0 && v <= 4294967295LL && put_fmt(env, ti, n, "%lld", (long long) v); }
SETTER(USmallint, jint v) { return v >= 0 && v <= 65535 && put_fmt(env, ti, n, "%d", (int) v); }
SETTER(UBigint, jlong v) { return put_fmt(env, ti, n, "%llu", (unsigned long long) v); }

/* Dates come as year - 1900 and a 0-based month, as the deprecated java.util.Date getters give them. */
static int valid_date(int year, int month, int day)
{
    static const int days[12] = {31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    int y = year + 1900;
    int leap = (y % 4 == 0 && y % 100 != 0) || y % 400 == 0;
    return month >= 0 && month < 12 && day >= 1 && day <= days[month] && (month != 1 || day < 29 || leap);
}

static int valid_time(int hour, int minute, int second)
{
    return hour >= 0 && hour < 24 && minute >= 0 && minute < 60 && second >= 0 && second < 60;
}

SETTER(DateStruct, jint year, jint month, jint day)
{
    if (!valid_date(year, month, day))
        return JNI_FALSE;
    return put_fmt(env, ti, n, "%04d-%02d-%02d", year + 1900, month + 1, day);
}

SETTER(TimeStruct, jint hour, jint minute, jint second)
{
    return valid_time(hour, minute, second) && put_fmt(env, ti, n, "%02d:%02d:%02d", hour, minute, second);
}

SETTER(TimestampStruct, jint year, jint month, jint day, jint hour, jint minute, jint second, jint nanos)
{
    if (!valid_date(year, month, day) || !valid_time(hour, minute, second) || nanos < 0 || nanos > 999999999)
        return JNI_FALSE;
    if (cs_of(env, ti, n) == 5)
        return put_fmt(env, ti, n, "%04d-%02d-%02d", year + 1900, month + 1, day);
    char text[64];
    timestamp_text(text, sizeof text, year + 1900, month + 1, day, hour, minute, second, nanos);
    return put(env, ti, n, dup_str(text));
}

SETTER(TimestampWithZoneStruct, jint year, jint month, jint day, jint hour, jint minute, jint second,
       jint nanos, jint tz_hours, jint tz_minutes)
{
    if (!valid_date(year, month, day) || !valid_time(hour, minute, second) || nanos < 0 || nanos > 999999999
        || tz_hours < -14 || tz_hours > 14 || tz_minutes < -59 || tz_minutes > 59)
        return JNI_FALSE;
    char text[64];
    timestamp_text(text, sizeof text, year + 1900, month + 1, day, hour, minute, second, nanos);
    return put_fmt(env, ti, n, "%s %c%02d:%02d", text, tz_hours < 0 || tz_minutes < 0 ? '-' : '+',
                   abs(tz_hours), abs(tz_minutes));
}

SETTER(Binary, jbyteArray v)
{
    if (!v || (cs_of(env, ti, n) == 14 && (*env)->GetArrayLength(env, v) != 16))
        return JNI_FALSE;
    return put(env, ti, n, jbytes_hex(env, v));
}

SETTER(Char, jstring v)
{
    return v && put(env, ti, n, cstr(env, v));
}

/* A bit column takes only the characters 0 and 1. */
SETTER(WChar, jstring v)
{
    char *s = cstr(env, v);
    if (s && cs_of(env, ti, n) == 19 && strspn(s, "01") != strlen(s)) {
        free(s);
        return JNI_FALSE;
    }
    return s && put(env, ti, n, s);
}

FN(void, MLPreparedStatement, native_1setNull)(JNIEnv *env, jclass cls, jlong ti, jint n)
{
    put(env, ti, n, NULL);
}
