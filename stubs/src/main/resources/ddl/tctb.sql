-- Tax base declarations (main) and their entries.
CREATE TABLE t_tctb_declare_main (fid BIGINT PRIMARY KEY, fnsrtype VARCHAR(50));
CREATE TABLE t_tctb_declare_entry (fentryid BIGINT PRIMARY KEY, fid BIGINT NOT NULL, ftaxtype VARCHAR(50),
    fewblname VARCHAR(100), fbqdybtse DECIMAL(23, 10));
