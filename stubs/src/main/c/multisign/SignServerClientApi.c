/*
 * Stand-in for the Multisign native client library (libSignServerClientApi.so.4.1.4.0, "ClientAPI" on
 * Windows) that de.obvara.security.device.multisign.nativec._ClientAPI loads: it exports the SSS*
 * functions _ClientAPI calls and talks to the stand-in server standin.multisign.MultisignServer over
 * plain TCP (no TLS; the CA file is only checked for being readable, as the real client's curl does).
 *
 * Line protocol (hex fields):
 *   LOGIN <user> <password>                     -> OK | ERR <status>
 *   SIGN <sign_type> <hash_id> <key_id> <digest> -> OK <signature> <certificate> | ERR <status>
 *   BYE                                          -> OK
 *
 * Build: gcc -shared -fPIC -o target/native/libSignServerClientApi.so.4.1.4.0 stubs/src/main/c/multisign/SignServerClientApi.c
 */
#include <errno.h>
#include <netdb.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#define SSS_OK 0
#define SSS_ERROR_NO_SESSION 3
#define SSS_ERROR_BUFFER_TOO_SHORT 5
#define SSS_ERROR_INTERNAL_ERROR 7
#define SSS_ERROR_INVALID_HANDLE 9
#define SSS_ERROR_SERVER_RESPONSE 10
#define SSS_ERROR_UNALLOWED_NULL_PARAMETER 14
#define SSS_CURL_BASE_ERROR 0x10000000
#define CURLE_COULDNT_RESOLVE_HOST (SSS_CURL_BASE_ERROR + 6)
#define CURLE_COULDNT_CONNECT (SSS_CURL_BASE_ERROR + 7)
#define CURLE_OPERATION_TIMEDOUT (SSS_CURL_BASE_ERROR + 28)
#define CURLE_SEND_ERROR (SSS_CURL_BASE_ERROR + 55)
#define CURLE_RECV_ERROR (SSS_CURL_BASE_ERROR + 56)
#define CURLE_SSL_CACERT_BADFILE (SSS_CURL_BASE_ERROR + 77)

#define MAX_SESSIONS 64
#define MAX_LINE (1024 * 1024)

typedef void (*sss_log_function)(int level, const char *message);

struct session {
	int used;
	int fd;
	char *ca_file;
	long connect_timeout;
	long operation_timeout;
};

static struct session sessions[MAX_SESSIONS];

static sss_log_function log_function;

static void sss_log(int level, const char *format, ...) {
	char message[512];
	va_list args;
	if (log_function == NULL) {
		return;
	}
	va_start(args, format);
	vsnprintf(message, sizeof(message), format, args);
	va_end(args);
	log_function(level, message);
}

static struct session *lookup(long handle) {
	if (handle < 1 || handle > MAX_SESSIONS || !sessions[handle - 1].used) {
		return NULL;
	}
	return &sessions[handle - 1];
}

static void set_timeout(int fd, long seconds) {
	struct timeval tv = { seconds, 0 };
	setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
	setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
}

static long io_error(long error) {
	return errno == EAGAIN || errno == EWOULDBLOCK || errno == EINPROGRESS ? CURLE_OPERATION_TIMEDOUT : error;
}

static long send_all(int fd, const char *data, size_t length) {
	while (length > 0) {
		ssize_t n = send(fd, data, length, MSG_NOSIGNAL);
		if (n <= 0) {
			return io_error(CURLE_SEND_ERROR);
		}
		data += n;
		length -= n;
	}
	return SSS_OK;
}

/* Reads one line (without its end) into a new buffer. */
static long read_line(int fd, char **line) {
	size_t size = 256, length = 0;
	char *buffer = malloc(size), c;
	for (;;) {
		ssize_t n = recv(fd, &c, 1, 0);
		if (n <= 0) {
			free(buffer);
			return n == 0 ? CURLE_RECV_ERROR : io_error(CURLE_RECV_ERROR);
		}
		if (c == '\n') {
			break;
		}
		if (length + 1 >= size) {
			if (size >= MAX_LINE) {
				free(buffer);
				return SSS_ERROR_SERVER_RESPONSE;
			}
			size *= 2;
			buffer = realloc(buffer, size);
		}
		if (c != '\r') {
			buffer[length++] = c;
		}
	}
	buffer[length] = 0;
	*line = buffer;
	return SSS_OK;
}

static char *hex(const unsigned char *data, size_t length) {
	static const char digits[] = "0123456789abcdef";
	char *text = malloc(length * 2 + 2);
	size_t i;
	for (i = 0; i < length; i++) {
		text[2 * i] = digits[data[i] >> 4];
		text[2 * i + 1] = digits[data[i] & 15];
	}
	text[2 * length] = 0;
	if (length == 0) {
		strcpy(text, "-");
	}
	return text;
}

/* Decodes hex text up to a space or its end; the number of bytes, or -1. */
static long unhex(const char *text, unsigned char *out, long capacity) {
	long length = 0;
	if (strncmp(text, "-", 1) == 0 && (text[1] == 0 || text[1] == ' ')) {
		return 0;
	}
	while (*text && *text != ' ') {
		unsigned int byte;
		if (text[1] == 0 || text[1] == ' ' || sscanf(text, "%2x", &byte) != 1) {
			return -1;
		}
		if (out != NULL && length < capacity) {
			out[length] = (unsigned char) byte;
		}
		length++;
		text += 2;
	}
	return length;
}

/* Sends a request line and reads the answer; an "ERR n" answer gives status n. */
static long request(struct session *s, const char *line, char **answer) {
	long error = send_all(s->fd, line, strlen(line));
	if (error == SSS_OK) {
		error = read_line(s->fd, answer);
	}
	if (error != SSS_OK) {
		return error;
	}
	if (strncmp(*answer, "ERR ", 4) == 0) {
		error = strtol(*answer + 4, NULL, 10);
		free(*answer);
		return error == 0 ? SSS_ERROR_SERVER_RESPONSE : error;
	}
	if (strncmp(*answer, "OK", 2) != 0) {
		free(*answer);
		return SSS_ERROR_SERVER_RESPONSE;
	}
	return SSS_OK;
}

static long open_socket(struct session *s, const char *host, unsigned short port) {
	struct addrinfo hints, *addresses, *a;
	char service[8];
	long error = CURLE_COULDNT_CONNECT;
	memset(&hints, 0, sizeof(hints));
	hints.ai_socktype = SOCK_STREAM;
	snprintf(service, sizeof(service), "%u", port);
	if (getaddrinfo(host, service, &hints, &addresses) != 0) {
		return CURLE_COULDNT_RESOLVE_HOST;
	}
	for (a = addresses; a != NULL; a = a->ai_next) {
		int fd = socket(a->ai_family, a->ai_socktype, a->ai_protocol);
		if (fd < 0) {
			continue;
		}
		set_timeout(fd, s->connect_timeout);
		if (connect(fd, a->ai_addr, a->ai_addrlen) == 0) {
			set_timeout(fd, s->operation_timeout);
			s->fd = fd;
			error = SSS_OK;
			break;
		}
		error = io_error(CURLE_COULDNT_CONNECT);
		close(fd);
	}
	freeaddrinfo(addresses);
	return error;
}

static void close_socket(struct session *s) {
	if (s->fd >= 0) {
		close(s->fd);
		s->fd = -1;
	}
}

static long login(struct session *s, const char *host, short port, const char *password, const char *user) {
	char *u, *p, *line, *answer;
	long error;
	u = hex((const unsigned char *) user, strlen(user));
	p = hex((const unsigned char *) password, strlen(password));
	line = malloc(strlen(u) + strlen(p) + 16);
	sprintf(line, "LOGIN %s %s\n", u, p);
	error = request(s, line, &answer);
	free(u);
	free(p);
	free(line);
	if (error != SSS_OK) {
		sss_log(1, "login of %s at %s:%u failed (%ld)", user, host, (unsigned short) port, error);
		close_socket(s);
		return error;
	}
	free(answer);
	sss_log(3, "session of %s at %s:%u", user, host, (unsigned short) port);
	return SSS_OK;
}

static long check_connect_args(long handle, struct session **s, const char *host, const char *password,
		const char *user) {
	FILE *ca;
	*s = lookup(handle);
	if (*s == NULL) {
		return SSS_ERROR_INVALID_HANDLE;
	}
	if (host == NULL || password == NULL || user == NULL) {
		return SSS_ERROR_UNALLOWED_NULL_PARAMETER;
	}
	if ((*s)->ca_file != NULL) {
		ca = fopen((*s)->ca_file, "r");
		if (ca == NULL) {
			sss_log(1, "CA file %s not readable", (*s)->ca_file);
			return CURLE_SSL_CACERT_BADFILE;
		}
		fclose(ca);
	}
	close_socket(*s);
	return SSS_OK;
}

long SSSAcquireSessionHandle(long *out_session_handle) {
	int i;
	if (out_session_handle == NULL) {
		return SSS_ERROR_UNALLOWED_NULL_PARAMETER;
	}
	for (i = 0; i < MAX_SESSIONS; i++) {
		if (!sessions[i].used) {
			memset(&sessions[i], 0, sizeof(struct session));
			sessions[i].used = 1;
			sessions[i].fd = -1;
			sessions[i].connect_timeout = 10;
			sessions[i].operation_timeout = 30;
			*out_session_handle = i + 1;
			return SSS_OK;
		}
	}
	return SSS_ERROR_INTERNAL_ERROR;
}

long SSSSetLogFunction(sss_log_function function) {
	log_function = function;
	return SSS_OK;
}

long SSSSetSessionCAFileName(long session_handle, const char *ca_file_name) {
	struct session *s = lookup(session_handle);
	if (s == NULL) {
		return SSS_ERROR_INVALID_HANDLE;
	}
	free(s->ca_file);
	s->ca_file = ca_file_name == NULL ? NULL : strdup(ca_file_name);
	return SSS_OK;
}

long SSSSetConnectTimeout(long session_handle, long timeout) {
	struct session *s = lookup(session_handle);
	if (s == NULL) {
		return SSS_ERROR_INVALID_HANDLE;
	}
	s->connect_timeout = timeout;
	return SSS_OK;
}

long SSSSetOperationTimeout(long session_handle, long timeout) {
	struct session *s = lookup(session_handle);
	if (s == NULL) {
		return SSS_ERROR_INVALID_HANDLE;
	}
	s->operation_timeout = timeout;
	if (s->fd >= 0) {
		set_timeout(s->fd, timeout);
	}
	return SSS_OK;
}

long SSSCreateSession(long session_handle, const char *host, const char *password, const char *user,
		short port) {
	struct session *s;
	long error = check_connect_args(session_handle, &s, host, password, user);
	if (error == SSS_OK) {
		error = open_socket(s, host, (unsigned short) port);
	}
	if (error != SSS_OK) {
		sss_log(1, "no connection to %s:%u (%ld)", host == NULL ? "" : host, (unsigned short) port, error);
		return error;
	}
	return login(s, host, port, password, user);
}

/* Base64 of "user:password" for the proxy's basic authentication. */
static char *basic_credentials(const char *user, const char *password) {
	static const char alphabet[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	size_t length = strlen(user) + strlen(password) + 1, i, j = 0;
	char *plain = malloc(length + 1), *text = malloc(length / 3 * 4 + 5);
	sprintf(plain, "%s:%s", user, password);
	for (i = 0; i < length; i += 3) {
		unsigned long block = (unsigned char) plain[i] << 16;
		if (i + 1 < length) {
			block |= (unsigned char) plain[i + 1] << 8;
		}
		if (i + 2 < length) {
			block |= (unsigned char) plain[i + 2];
		}
		text[j++] = alphabet[(block >> 18) & 63];
		text[j++] = alphabet[(block >> 12) & 63];
		text[j++] = i + 1 < length ? alphabet[(block >> 6) & 63] : '=';
		text[j++] = i + 2 < length ? alphabet[block & 63] : '=';
	}
	text[j] = 0;
	free(plain);
	return text;
}

long SSSCreateSessionProxy(long session_handle, const char *host, const char *password, const char *user,
		short port, const char *proxy_host, short proxy_port, const char *proxy_user, const char *proxy_password) {
	struct session *s;
	char *line, *answer, *credentials = NULL;
	long error = check_connect_args(session_handle, &s, host, password, user);
	if (error == SSS_OK && proxy_host == NULL) {
		error = SSS_ERROR_UNALLOWED_NULL_PARAMETER;
	}
	if (error == SSS_OK) {
		error = open_socket(s, proxy_host, (unsigned short) proxy_port);
	}
	if (error != SSS_OK) {
		sss_log(1, "no connection to proxy %s:%u (%ld)", proxy_host == NULL ? "" : proxy_host,
				(unsigned short) proxy_port, error);
		return error;
	}
	if (proxy_user != NULL && *proxy_user) {
		credentials = basic_credentials(proxy_user, proxy_password == NULL ? "" : proxy_password);
	}
	line = malloc(2 * strlen(host) + (credentials == NULL ? 0 : strlen(credentials)) + 128);
	sprintf(line, "CONNECT %s:%u HTTP/1.1\r\nHost: %s:%u\r\n%s%s%s\r\n", host, (unsigned short) port, host,
			(unsigned short) port, credentials == NULL ? "" : "Proxy-Authorization: Basic ",
			credentials == NULL ? "" : credentials, credentials == NULL ? "" : "\r\n");
	free(credentials);
	error = send_all(s->fd, line, strlen(line));
	free(line);
	/* status line, then the headers up to the empty line */
	if (error == SSS_OK && (error = read_line(s->fd, &answer)) == SSS_OK) {
		int status = 0;
		sscanf(answer, "HTTP/%*s %d", &status);
		free(answer);
		while (error == SSS_OK && (error = read_line(s->fd, &answer)) == SSS_OK) {
			int end = *answer == 0;
			free(answer);
			if (end) {
				break;
			}
		}
		if (error == SSS_OK && status != 200) {
			sss_log(1, "proxy %s:%u refused the tunnel (%d)", proxy_host, (unsigned short) proxy_port, status);
			error = CURLE_COULDNT_CONNECT;
		}
	}
	if (error != SSS_OK) {
		close_socket(s);
		return error;
	}
	return login(s, host, port, password, user);
}

long SSSDestroySession(long session_handle) {
	char *answer;
	struct session *s = lookup(session_handle);
	if (s == NULL) {
		return SSS_ERROR_INVALID_HANDLE;
	}
	if (s->fd >= 0 && request(s, "BYE\n", &answer) == SSS_OK) {
		free(answer);
	}
	close_socket(s);
	free(s->ca_file);
	memset(s, 0, sizeof(struct session));
	return SSS_OK;
}

long SSSSign(long session_handle, void *digest, long digest_len, long sign_type, void *out_signature,
		long *out_signature_len, void *out_cert, long *out_cert_len, int key_id, int hash_id) {
	struct session *s = lookup(session_handle);
	char *digest_hex, *line, *answer, *cert;
	long error, signature_len, cert_len = 0;
	if (s == NULL) {
		return SSS_ERROR_INVALID_HANDLE;
	}
	if (s->fd < 0) {
		return SSS_ERROR_NO_SESSION;
	}
	if (digest == NULL || out_signature == NULL || out_signature_len == NULL) {
		return SSS_ERROR_UNALLOWED_NULL_PARAMETER;
	}
	digest_hex = hex(digest, digest_len);
	line = malloc(strlen(digest_hex) + 64);
	sprintf(line, "SIGN %ld %d %d %s\n", sign_type, hash_id, key_id, digest_hex);
	error = request(s, line, &answer);
	free(digest_hex);
	free(line);
	if (error != SSS_OK) {
		sss_log(1, "sign failed (%ld)", error);
		return error;
	}
	/* "OK <signature> <certificate>" */
	signature_len = strlen(answer) > 3 ? unhex(answer + 3, NULL, 0) : -1;
	cert = signature_len < 0 ? NULL : strchr(answer + 3, ' ');
	if (cert != NULL) {
		cert_len = unhex(cert + 1, NULL, 0);
	}
	if (signature_len < 0 || cert == NULL || cert_len < 0) {
		free(answer);
		return SSS_ERROR_SERVER_RESPONSE;
	}
	if (signature_len > *out_signature_len || (out_cert != NULL && out_cert_len != NULL && cert_len > *out_cert_len)) {
		*out_signature_len = signature_len;
		if (out_cert_len != NULL) {
			*out_cert_len = cert_len;
		}
		free(answer);
		return SSS_ERROR_BUFFER_TOO_SHORT;
	}
	*out_signature_len = unhex(answer + 3, out_signature, signature_len);
	if (out_cert != NULL && out_cert_len != NULL) {
		*out_cert_len = unhex(cert + 1, out_cert, cert_len);
	}
	free(answer);
	sss_log(4, "signed %ld bytes of digest (hash %d)", digest_len, hash_id);
	return SSS_OK;
}
